/*
 * Supplies a DashboardInfoDao by fetching the AppDatabase from its provider on each get and
 * passing it to DatabaseModule's provideDashboardInfoDao. The module result goes through Dagger's
 * null check, so a null fails at once and is never injected.
 */
package store.baniyas.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import store.baniyas.data.local.AppDatabase;
import store.baniyas.data.local.dao.DashboardInfoDao;

public final class DatabaseModule_ProvideDashboardInfoDaoFactory implements Factory<DashboardInfoDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideDashboardInfoDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DashboardInfoDao get() {
    // The database is taken from its provider anew on every call.
    return provideDashboardInfoDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideDashboardInfoDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideDashboardInfoDaoFactory(dbProvider);
  }

  public static DashboardInfoDao provideDashboardInfoDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDashboardInfoDao(db));
  }
}
