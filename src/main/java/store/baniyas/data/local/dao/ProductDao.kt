/*
 * Caches products locally. It offers a newest-first Flow for observers, unordered one-shot reads
 * of all products or of one category, lookup by id, and upserts that replace any row sharing a
 * primary key.
 */
package store.baniyas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import store.baniyas.data.local.entity.ProductEntity

@Dao
interface ProductDao {
    /**
     * Newest first, the order the server lists products in.
     */
    @Query("SELECT * FROM products ORDER BY createdAt DESC")
    fun getProductsFlow(): Flow<List<ProductEntity>>

    /**
     * This query has no ORDER BY, so rows come in whatever order SQLite returns, unlike
     * getProductsFlow.
     */
    @Query("SELECT * FROM products")
    suspend fun getProducts(): List<ProductEntity>

    @Query("SELECT * FROM products WHERE categoryId = :categoryId")
    suspend fun getProductsByCategory(categoryId: String): List<ProductEntity>

    @Query("SELECT * FROM products WHERE id = :id")
    suspend fun getProductById(id: String): ProductEntity?

    @Query("SELECT COUNT(*) FROM products")
    suspend fun getProductsCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProduct(product: ProductEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProducts(products: List<ProductEntity>)

    @Query("DELETE FROM products")
    suspend fun clearAll()

    /**
     * Unlike the party and transaction refreshes, this keeps no local rows. Every product is
     * deleted and the given list is inserted in one transaction, so a failing insert rolls back
     * the delete.
     */
    @Transaction
    suspend fun refreshProducts(products: List<ProductEntity>) {
        clearAll()
        insertProducts(products)
    }

    @Query("DELETE FROM products WHERE id = :id")
    suspend fun deleteProductById(id: String)
}
