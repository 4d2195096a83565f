/*
 * Builds ProductRepositoryImpl objects for Dagger from six providers: an API service, three DAOs,
 * a network monitor and an Android Context. The constructor and create store these providers
 * without calling them. Each get() draws one value from every provider, in a fixed order, and
 * forwards them to newInstance, which calls the repository constructor. Instances are never cached
 * by this class, so whether a single repository is shared depends entirely on how the surrounding
 * graph scopes it.
 */
package store.baniyas.features.products.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.network.ApiService;
import store.baniyas.core.network.NetworkMonitor;
import store.baniyas.data.local.dao.CategoryDao;
import store.baniyas.data.local.dao.ProductDao;
import store.baniyas.data.local.dao.SyncOperationDao;

public final class ProductRepositoryImpl_Factory implements Factory<ProductRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<ProductDao> productDaoProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  private final Provider<SyncOperationDao> syncOperationDaoProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  /**
   * The Context is supplied through a provider, so the graph chooses which Context the repository
   * receives.
   */
  private final Provider<Context> contextProvider;

  public ProductRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider,
      Provider<ProductDao> productDaoProvider, Provider<CategoryDao> categoryDaoProvider,
      Provider<SyncOperationDao> syncOperationDaoProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.productDaoProvider = productDaoProvider;
    this.categoryDaoProvider = categoryDaoProvider;
    this.syncOperationDaoProvider = syncOperationDaoProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call builds a new ProductRepositoryImpl from values fetched at call time. The six get()
   * calls must keep the order of newInstance's parameters, or the code will not compile where
   * types differ.
   */
  @Override
  public ProductRepositoryImpl get() {
    return newInstance(apiServiceProvider.get(), productDaoProvider.get(), categoryDaoProvider.get(), syncOperationDaoProvider.get(), networkMonitorProvider.get(), contextProvider.get());
  }

  /**
   * Static equivalent of the constructor. Since it invokes no provider, problems in building a
   * dependency surface only when get() runs.
   */
  public static ProductRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<ProductDao> productDaoProvider, Provider<CategoryDao> categoryDaoProvider,
      Provider<SyncOperationDao> syncOperationDaoProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<Context> contextProvider) {
    return new ProductRepositoryImpl_Factory(apiServiceProvider, productDaoProvider, categoryDaoProvider, syncOperationDaoProvider, networkMonitorProvider, contextProvider);
  }

  /**
   * Builds the repository directly from ready dependencies, in the order API service, product DAO,
   * category DAO, sync operation DAO, network monitor, context.
   */
  public static ProductRepositoryImpl newInstance(ApiService apiService, ProductDao productDao,
      CategoryDao categoryDao, SyncOperationDao syncOperationDao, NetworkMonitor networkMonitor,
      Context context) {
    return new ProductRepositoryImpl(apiService, productDao, categoryDao, syncOperationDao, networkMonitor, context);
  }
}
