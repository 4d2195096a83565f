/*
 * Builds HomeRepositoryImpl objects for Dagger from five providers: one API service and four DAOs.
 * The constructor and create only store the providers and call none of them. Each get() then asks
 * every provider for a value at that moment and hands the values, in a fixed order, to
 * newInstance, which runs the repository constructor. Whether instances are reused or created
 * fresh depends on the providers passed in, not on this class.
 */
package store.baniyas.features.home.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.network.ApiService;
import store.baniyas.data.local.dao.CategoryDao;
import store.baniyas.data.local.dao.DashboardInfoDao;
import store.baniyas.data.local.dao.KhataTransactionDao;
import store.baniyas.data.local.dao.ProductDao;

public final class HomeRepositoryImpl_Factory implements Factory<HomeRepositoryImpl> {
  /**
   * The five provider fields are assigned once and never replaced, so every get() reads from the
   * same providers.
   */
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<ProductDao> productDaoProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  private final Provider<DashboardInfoDao> dashboardInfoDaoProvider;

  private final Provider<KhataTransactionDao> khataTransactionDaoProvider;

  public HomeRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider,
      Provider<ProductDao> productDaoProvider, Provider<CategoryDao> categoryDaoProvider,
      Provider<DashboardInfoDao> dashboardInfoDaoProvider,
      Provider<KhataTransactionDao> khataTransactionDaoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.productDaoProvider = productDaoProvider;
    this.categoryDaoProvider = categoryDaoProvider;
    this.dashboardInfoDaoProvider = dashboardInfoDaoProvider;
    this.khataTransactionDaoProvider = khataTransactionDaoProvider;
  }

  /**
   * Every call builds a new HomeRepositoryImpl, though the dependencies inside it may be shared if
   * their providers return cached values. The order of the five get() calls must match
   * newInstance's parameter list.
   */
  @Override
  public HomeRepositoryImpl get() {
    return newInstance(apiServiceProvider.get(), productDaoProvider.get(), categoryDaoProvider.get(), dashboardInfoDaoProvider.get(), khataTransactionDaoProvider.get());
  }

  /**
   * Static route to the same result as the constructor. No provider is invoked here, so a provider
   * that is not ready yet causes no failure until get().
   */
  public static HomeRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<ProductDao> productDaoProvider, Provider<CategoryDao> categoryDaoProvider,
      Provider<DashboardInfoDao> dashboardInfoDaoProvider,
      Provider<KhataTransactionDao> khataTransactionDaoProvider) {
    return new HomeRepositoryImpl_Factory(apiServiceProvider, productDaoProvider, categoryDaoProvider, dashboardInfoDaoProvider, khataTransactionDaoProvider);
  }

  /**
   * Builds the repository straight from instances already in hand, with no providers involved;
   * get() goes through this method too.
   */
  public static HomeRepositoryImpl newInstance(ApiService apiService, ProductDao productDao,
      CategoryDao categoryDao, DashboardInfoDao dashboardInfoDao,
      KhataTransactionDao khataTransactionDao) {
    return new HomeRepositoryImpl(apiService, productDao, categoryDao, dashboardInfoDao, khataTransactionDao);
  }
}
