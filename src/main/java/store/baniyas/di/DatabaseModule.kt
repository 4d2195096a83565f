/*
 * Hilt module in the singleton component that builds the Room database file baniyas.db and hands
 * out its DAOs. The database provider is scoped Singleton, so every DAO provider receives the same
 * AppDatabase instance. The DAO providers are unscoped and call the matching database accessor
 * each time a DAO is injected.
 */
package store.baniyas.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import store.baniyas.data.local.AppDatabase
import store.baniyas.data.local.dao.CategoryDao
import store.baniyas.data.local.dao.DashboardInfoDao
import store.baniyas.data.local.dao.KhataPartyDao
import store.baniyas.data.local.dao.KhataTransactionDao
import store.baniyas.data.local.dao.ProductDao
import store.baniyas.data.local.dao.ProfileDao
import store.baniyas.data.local.dao.ShortageItemDao
import store.baniyas.data.local.dao.SyncOperationDao

/**
 * Provides the one app-wide Room database and its DAOs.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * No Migration exists, so a schema version change drops and recreates the tables; the server
     * remains the source of truth, but queued offline writes are lost with them.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(
        @ApplicationContext context: Context
    ): AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "baniyas.db")
        .fallbackToDestructiveMigration()
        .build()

    /**
     * Unscoped, so Hilt calls this on every injection; each call still reads from the one
     * singleton database, so all callers share the same tables and change notifications.
     */
    @Provides
    fun provideCategoryDao(db: AppDatabase): CategoryDao = db.categoryDao()

    @Provides
    fun provideProductDao(db: AppDatabase): ProductDao = db.productDao()

    @Provides
    fun provideKhataPartyDao(db: AppDatabase): KhataPartyDao = db.khataPartyDao()

    @Provides
    fun provideKhataTransactionDao(db: AppDatabase): KhataTransactionDao = db.khataTransactionDao()

    /**
     * The sync queue lives in the same database file as the entity tables, so queued operations
     * and the rows they refer to are stored together.
     */
    @Provides
    fun provideSyncOperationDao(db: AppDatabase): SyncOperationDao = db.syncOperationDao()

    @Provides
    fun provideProfileDao(db: AppDatabase): ProfileDao = db.profileDao()

    @Provides
    fun provideDashboardInfoDao(db: AppDatabase): DashboardInfoDao = db.dashboardInfoDao()

    /**
     * Like the other DAO providers, this adds no caching of its own and relies on the database
     * being a singleton.
     */
    @Provides
    fun provideShortageItemDao(db: AppDatabase): ShortageItemDao = db.shortageItemDao()
}
