/*
 * Hands out a ShortageItemDao by resolving the AppDatabase provider on each get and passing it to
 * DatabaseModule's provideShortageItemDao. The returned DAO is checked for null, so a missing
 * value fails where it is provided.
 */
package store.baniyas.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import store.baniyas.data.local.AppDatabase;
import store.baniyas.data.local.dao.ShortageItemDao;

public final class DatabaseModule_ProvideShortageItemDaoFactory implements Factory<ShortageItemDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideShortageItemDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ShortageItemDao get() {
    return provideShortageItemDao(dbProvider.get());
  }

  /**
   * Only stores the provider; the database is not opened or resolved until get runs.
   */
  public static DatabaseModule_ProvideShortageItemDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideShortageItemDaoFactory(dbProvider);
  }

  public static ShortageItemDao provideShortageItemDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideShortageItemDao(db));
  }
}
