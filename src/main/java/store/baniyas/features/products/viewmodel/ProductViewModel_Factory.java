/*
 * Builds ProductViewModel objects for Dagger from three providers: the product repository, the
 * network monitor and the sync manager. Each get() call asks every provider for a value and passes
 * the three to newInstance, which calls the constructor, so every get() returns a new view model.
 * create wraps a set of providers in a factory, and newInstance lets a caller that already holds
 * the three dependencies skip the providers.
 */
package store.baniyas.features.products.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.network.NetworkMonitor;
import store.baniyas.data.local.sync.SyncManager;
import store.baniyas.features.products.repository.ProductRepository;

public final class ProductViewModel_Factory implements Factory<ProductViewModel> {
  private final Provider<ProductRepository> productRepositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<SyncManager> syncManagerProvider;

  /**
   * The constructor only stores the providers and resolves none of them, so building the factory
   * creates no repository, monitor or sync manager.
   */
  public ProductViewModel_Factory(Provider<ProductRepository> productRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public ProductViewModel get() {
    // Providers are queried in the constructor's parameter order (repository, network monitor,
    // sync manager); if one throws, no view model is built and the exception reaches the caller.
    return newInstance(productRepositoryProvider.get(), networkMonitorProvider.get(), syncManagerProvider.get());
  }

  public static ProductViewModel_Factory create(
      Provider<ProductRepository> productRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<SyncManager> syncManagerProvider) {
    return new ProductViewModel_Factory(productRepositoryProvider, networkMonitorProvider, syncManagerProvider);
  }

  public static ProductViewModel newInstance(ProductRepository productRepository,
      NetworkMonitor networkMonitor, SyncManager syncManager) {
    return new ProductViewModel(productRepository, networkMonitor, syncManager);
  }
}
