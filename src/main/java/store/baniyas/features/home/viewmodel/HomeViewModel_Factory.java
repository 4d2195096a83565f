/*
 * Creates HomeViewModel instances from providers of a HomeRepository, a NetworkMonitor and a
 * SyncManager. The providers are stored at construction. Each get() pulls one value from each
 * provider and passes the three to newInstance, which calls the view model constructor.
 */
package store.baniyas.features.home.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.network.NetworkMonitor;
import store.baniyas.data.local.sync.SyncManager;
import store.baniyas.features.home.repository.HomeRepository;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<HomeRepository> homeRepositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<SyncManager> syncManagerProvider;

  public HomeViewModel_Factory(Provider<HomeRepository> homeRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<SyncManager> syncManagerProvider) {
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  /**
   * Yields a new HomeViewModel on every call. Any of the three providers that caches its value
   * will give the same object to each view model built.
   */
  @Override
  public HomeViewModel get() {
    return newInstance(homeRepositoryProvider.get(), networkMonitorProvider.get(), syncManagerProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<HomeRepository> homeRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<SyncManager> syncManagerProvider) {
    return new HomeViewModel_Factory(homeRepositoryProvider, networkMonitorProvider, syncManagerProvider);
  }

  /**
   * Constructs the view model from ready instances. The argument order matches the constructor:
   * repository, then network monitor, then sync manager.
   */
  public static HomeViewModel newInstance(HomeRepository homeRepository,
      NetworkMonitor networkMonitor, SyncManager syncManager) {
    return new HomeViewModel(homeRepository, networkMonitor, syncManager);
  }
}
