/*
 * Creates CategoryViewModel instances from three providers, for a CategoryRepository, a
 * NetworkMonitor and a SyncManager, resolving each one on every get call. create builds a factory
 * around the given providers, and newInstance builds the view model from dependencies that are
 * already resolved.
 */
package store.baniyas.features.categories.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.network.NetworkMonitor;
import store.baniyas.data.local.sync.SyncManager;
import store.baniyas.features.categories.repository.CategoryRepository;

public final class CategoryViewModel_Factory implements Factory<CategoryViewModel> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<SyncManager> syncManagerProvider;

  /**
   * The providers are stored as given and are not resolved here, so no dependency is built until
   * get is called.
   */
  public CategoryViewModel_Factory(Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<SyncManager> syncManagerProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public CategoryViewModel get() {
    // Resolves the providers in constructor order, repository then network monitor then sync
    // manager, and returns a new CategoryViewModel each time.
    return newInstance(categoryRepositoryProvider.get(), networkMonitorProvider.get(), syncManagerProvider.get());
  }

  public static CategoryViewModel_Factory create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<SyncManager> syncManagerProvider) {
    return new CategoryViewModel_Factory(categoryRepositoryProvider, networkMonitorProvider, syncManagerProvider);
  }

  /**
   * Skips the providers entirely, so callers must supply non-resolved-elsewhere instances
   * themselves.
   */
  public static CategoryViewModel newInstance(CategoryRepository categoryRepository,
      NetworkMonitor networkMonitor, SyncManager syncManager) {
    return new CategoryViewModel(categoryRepository, networkMonitor, syncManager);
  }
}
