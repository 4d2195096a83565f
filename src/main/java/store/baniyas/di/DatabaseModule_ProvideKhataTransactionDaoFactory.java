package store.baniyas.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import store.baniyas.data.local.AppDatabase;
import store.baniyas.data.local.dao.KhataTransactionDao;

/**
 * Produces a KhataTransactionDao by resolving the AppDatabase provider on each get and handing the
 * database to DatabaseModule.INSTANCE.provideKhataTransactionDao. The static provide method can
 * also be called directly with a database already in hand, and a null module result raises an
 * error.
 */
public final class DatabaseModule_ProvideKhataTransactionDaoFactory implements Factory<KhataTransactionDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideKhataTransactionDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public KhataTransactionDao get() {
    return provideKhataTransactionDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideKhataTransactionDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideKhataTransactionDaoFactory(dbProvider);
  }

  public static KhataTransactionDao provideKhataTransactionDao(AppDatabase db) {
    // A null from the module method throws here.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideKhataTransactionDao(db));
  }
}
