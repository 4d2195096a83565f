/*
 * Builds SyncManager instances by taking a Context and a SyncOperationDao from their providers on
 * each get call and passing both to the SyncManager constructor. create wraps supplied providers
 * in a new factory, and newInstance builds a SyncManager straight from values that are already
 * resolved.
 */
package store.baniyas.data.local.sync;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.data.local.dao.SyncOperationDao;

public final class SyncManager_Factory implements Factory<SyncManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SyncOperationDao> syncOperationDaoProvider;

  public SyncManager_Factory(Provider<Context> contextProvider,
      Provider<SyncOperationDao> syncOperationDaoProvider) {
    this.contextProvider = contextProvider;
    this.syncOperationDaoProvider = syncOperationDaoProvider;
  }

  @Override
  public SyncManager get() {
    // Each call asks both providers again, context first and DAO second, and returns a new
    // SyncManager.
    return newInstance(contextProvider.get(), syncOperationDaoProvider.get());
  }

  public static SyncManager_Factory create(Provider<Context> contextProvider,
      Provider<SyncOperationDao> syncOperationDaoProvider) {
    return new SyncManager_Factory(contextProvider, syncOperationDaoProvider);
  }

  public static SyncManager newInstance(Context context, SyncOperationDao syncOperationDao) {
    return new SyncManager(context, syncOperationDao);
  }
}
