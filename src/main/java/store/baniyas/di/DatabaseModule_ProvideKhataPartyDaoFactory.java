/*
 * Yields a KhataPartyDao by resolving the AppDatabase provider on every get and delegating to the
 * provideKhataPartyDao method on the DatabaseModule singleton instance. checkNotNullFromProvides
 * throws when that method returns null, so dependents never receive a null DAO.
 */
package store.baniyas.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import store.baniyas.data.local.AppDatabase;
import store.baniyas.data.local.dao.KhataPartyDao;

public final class DatabaseModule_ProvideKhataPartyDaoFactory implements Factory<KhataPartyDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideKhataPartyDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public KhataPartyDao get() {
    return provideKhataPartyDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideKhataPartyDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideKhataPartyDaoFactory(dbProvider);
  }

  public static KhataPartyDao provideKhataPartyDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideKhataPartyDao(db));
  }
}
