/*
 * Creates ProfileRepositoryImpl objects for Dagger from seven providers: the network API service,
 * the token manager, the subscription repository and four local DAOs for profile, dashboard info,
 * khata parties and khata transactions. Each get() resolves all seven providers and passes the
 * results to newInstance, which calls the constructor, so every get() yields a new repository.
 * create is the static way to wrap a set of providers in a factory, while newInstance builds a
 * repository directly from dependencies already in hand.
 */
package store.baniyas.features.profile.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.datastore.TokenManager;
import store.baniyas.core.network.ApiService;
import store.baniyas.data.local.dao.DashboardInfoDao;
import store.baniyas.data.local.dao.KhataPartyDao;
import store.baniyas.data.local.dao.KhataTransactionDao;
import store.baniyas.data.local.dao.ProfileDao;
import store.baniyas.features.subscription.repository.SubscriptionRepository;

public final class ProfileRepositoryImpl_Factory implements Factory<ProfileRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<ProfileDao> profileDaoProvider;

  private final Provider<DashboardInfoDao> dashboardInfoDaoProvider;

  private final Provider<KhataPartyDao> khataPartyDaoProvider;

  private final Provider<KhataTransactionDao> khataTransactionDaoProvider;

  /**
   * Only the providers are stored here; no API service, token manager or DAO is obtained until
   * get() runs, so creating the factory does no network or database setup.
   */
  public ProfileRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<ProfileDao> profileDaoProvider,
      Provider<DashboardInfoDao> dashboardInfoDaoProvider,
      Provider<KhataPartyDao> khataPartyDaoProvider,
      Provider<KhataTransactionDao> khataTransactionDaoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.profileDaoProvider = profileDaoProvider;
    this.dashboardInfoDaoProvider = dashboardInfoDaoProvider;
    this.khataPartyDaoProvider = khataPartyDaoProvider;
    this.khataTransactionDaoProvider = khataTransactionDaoProvider;
  }

  @Override
  public ProfileRepositoryImpl get() {
    // Each provider is asked once per call, in the same order as the ProfileRepositoryImpl
    // constructor's parameters; an exception from any provider stops construction and propagates
    // to the caller, and later providers in the list are not queried.
    return newInstance(apiServiceProvider.get(), tokenManagerProvider.get(), subscriptionRepositoryProvider.get(), profileDaoProvider.get(), dashboardInfoDaoProvider.get(), khataPartyDaoProvider.get(), khataTransactionDaoProvider.get());
  }

  public static ProfileRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<ProfileDao> profileDaoProvider,
      Provider<DashboardInfoDao> dashboardInfoDaoProvider,
      Provider<KhataPartyDao> khataPartyDaoProvider,
      Provider<KhataTransactionDao> khataTransactionDaoProvider) {
    return new ProfileRepositoryImpl_Factory(apiServiceProvider, tokenManagerProvider, subscriptionRepositoryProvider, profileDaoProvider, dashboardInfoDaoProvider, khataPartyDaoProvider, khataTransactionDaoProvider);
  }

  /**
   * Bypasses the providers entirely, so it can be used by code that already owns all seven
   * dependencies; it adds no checks of its own and hands every argument, null included, straight
   * to the constructor.
   */
  public static ProfileRepositoryImpl newInstance(ApiService apiService, TokenManager tokenManager,
      SubscriptionRepository subscriptionRepository, ProfileDao profileDao,
      DashboardInfoDao dashboardInfoDao, KhataPartyDao khataPartyDao,
      KhataTransactionDao khataTransactionDao) {
    return new ProfileRepositoryImpl(apiService, tokenManager, subscriptionRepository, profileDao, dashboardInfoDao, khataPartyDao, khataTransactionDao);
  }
}
