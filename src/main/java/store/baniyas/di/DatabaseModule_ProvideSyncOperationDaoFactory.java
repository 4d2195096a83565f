/*
 * Supplies the SyncOperationDao by resolving the AppDatabase provider on each get and delegating
 * to DatabaseModule.INSTANCE.provideSyncOperationDao. SyncManager_Factory consumes this DAO type,
 * and a null result from the module method is rejected by Dagger's precondition check.
 */
package store.baniyas.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import store.baniyas.data.local.AppDatabase;
import store.baniyas.data.local.dao.SyncOperationDao;

public final class DatabaseModule_ProvideSyncOperationDaoFactory implements Factory<SyncOperationDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSyncOperationDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SyncOperationDao get() {
    return provideSyncOperationDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSyncOperationDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSyncOperationDaoFactory(dbProvider);
  }

  /**
   * Callers holding a database can use this directly.
   */
  public static SyncOperationDao provideSyncOperationDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSyncOperationDao(db));
  }
}
