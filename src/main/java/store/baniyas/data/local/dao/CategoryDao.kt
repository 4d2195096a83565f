/*
 * Caches categories locally. It offers a name-sorted Flow that re-emits when the table changes, a
 * one-shot sorted read, upserts that replace any row sharing a primary key, and a full replace of
 * the table's contents.
 */
package store.baniyas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import store.baniyas.data.local.entity.CategoryEntity

@Dao
interface CategoryDao {
    @Query("SELECT * FROM categories ORDER BY name ASC")
    fun getCategoriesFlow(): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories ORDER BY name ASC")
    suspend fun getCategories(): List<CategoryEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategory(category: CategoryEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<CategoryEntity>)

    @Query("DELETE FROM categories")
    suspend fun clearAll()

    /**
     * The clear and the insert run in one transaction, so a failed insert rolls back the clear. An
     * empty list leaves the table empty.
     */
    @Transaction
    suspend fun refreshCategories(categories: List<CategoryEntity>) {
        clearAll()
        insertCategories(categories)
    }
    @Query("DELETE FROM categories WHERE id = :id")
    suspend fun deleteCategoryById(id: String)
    @Query("SELECT COUNT(*) FROM categories")
    suspend fun getCategoriesCount(): Int
}
