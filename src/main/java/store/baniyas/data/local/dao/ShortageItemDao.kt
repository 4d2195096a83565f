/*
 * Room access to the shortage items table. Both list reads return every row newest first by
 * createdAt, and the Flow variant emits again whenever the table changes. Single rows are fetched
 * or deleted by id, and refreshShortageItems replaces the whole table with a new list.
 */
package store.baniyas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import store.baniyas.data.local.entity.ShortageItemEntity

@Dao
interface ShortageItemDao {
    
    @Query("SELECT * FROM shortage_items_table ORDER BY createdAt DESC")
    fun getShortageItemsFlow(): Flow<List<ShortageItemEntity>>
    
    @Query("SELECT * FROM shortage_items_table ORDER BY createdAt DESC")
    suspend fun getShortageItems(): List<ShortageItemEntity>
    
    @Query("SELECT * FROM shortage_items_table WHERE id = :id")
    suspend fun getShortageItemById(id: String): ShortageItemEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShortageItem(item: ShortageItemEntity)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShortageItems(items: List<ShortageItemEntity>)
    
    @Query("DELETE FROM shortage_items_table WHERE id = :id")
    suspend fun deleteShortageItemById(id: String)
    
    @Query("DELETE FROM shortage_items_table")
    suspend fun clearAll()
    
    @Transaction
    suspend fun refreshShortageItems(items: List<ShortageItemEntity>) {
        // The delete and the insert share one transaction, so if the insert fails the delete rolls
        // back and the old rows stay; an empty list leaves the table empty.
        clearAll()
        insertShortageItems(items)
    }
}
