/*
 * Declares the Room database that holds eight local tables and exposes one DAO accessor for each
 * table. The tables cover categories, products, khata parties and their transactions, queued sync
 * operations, the profile, dashboard info and shortage items. Room generates the concrete class
 * and each DAO implementation behind these abstract methods.
 */
package store.baniyas.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import store.baniyas.data.local.dao.CategoryDao
import store.baniyas.data.local.dao.DashboardInfoDao
import store.baniyas.data.local.dao.KhataPartyDao
import store.baniyas.data.local.dao.KhataTransactionDao
import store.baniyas.data.local.dao.ProductDao
import store.baniyas.data.local.dao.ProfileDao
import store.baniyas.data.local.dao.ShortageItemDao
import store.baniyas.data.local.dao.SyncOperationDao
import store.baniyas.data.local.entity.CategoryEntity
import store.baniyas.data.local.entity.DashboardInfoEntity
import store.baniyas.data.local.entity.KhataPartyEntity
import store.baniyas.data.local.entity.KhataTransactionEntity
import store.baniyas.data.local.entity.ProductEntity
import store.baniyas.data.local.entity.ProfileEntity
import store.baniyas.data.local.entity.ShortageItemEntity
import store.baniyas.data.local.entity.SyncOperation

/**
 * Room checks this version against the stored schema when it opens the database, so changing the
 * columns of any listed entity needs a higher version and a migration path.
 */
@Database(
    entities = [
        CategoryEntity::class,
        ProductEntity::class,
        KhataPartyEntity::class,
        KhataTransactionEntity::class,
        SyncOperation::class,
        ProfileEntity::class,
        DashboardInfoEntity::class,
        ShortageItemEntity::class
    ],
    version = 2
)
/**
 * Registering Converters on the database applies it to every entity and DAO in this database.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun categoryDao(): CategoryDao
    abstract fun productDao(): ProductDao
    abstract fun khataPartyDao(): KhataPartyDao
    abstract fun khataTransactionDao(): KhataTransactionDao
    abstract fun syncOperationDao(): SyncOperationDao
    abstract fun profileDao(): ProfileDao
    abstract fun dashboardInfoDao(): DashboardInfoDao
    abstract fun shortageItemDao(): ShortageItemDao
}
