/*
 * Sets MainActivity's syncManager field from a provider each time the activity's members are
 * injected.
 */
package store.baniyas;

import dagger.MembersInjector;

import javax.inject.Provider;

import store.baniyas.data.local.sync.SyncManager;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Read once per injectMembers call, so every injection takes whatever instance the provider
   * returns at that moment.
   */
  private final Provider<SyncManager> syncManagerProvider;

  public MainActivity_MembersInjector(Provider<SyncManager> syncManagerProvider) {
    this.syncManagerProvider = syncManagerProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<SyncManager> syncManagerProvider) {
    return new MainActivity_MembersInjector(syncManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectSyncManager(instance, syncManagerProvider.get());
  }

  /**
   * Static, so callers that already hold a SyncManager can assign it directly. The direct field
   * write requires syncManager to be accessible from this package.
   */
  public static void injectSyncManager(MainActivity instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }
}
