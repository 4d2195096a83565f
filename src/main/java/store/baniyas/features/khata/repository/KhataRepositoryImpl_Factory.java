/*
 * Builds KhataRepositoryImpl objects for Dagger from six providers: an API service, three DAOs, a
 * network monitor and an Android Context. The constructor and create only store these providers.
 * Each get() then fetches one value from every provider, in declaration order, and passes the
 * values to newInstance, which calls the repository constructor. Nothing is cached here, so a
 * repeated get() makes another repository, while the dependencies are reused only if their own
 * providers reuse them.
 */
package store.baniyas.features.khata.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.network.ApiService;
import store.baniyas.core.network.NetworkMonitor;
import store.baniyas.data.local.dao.KhataPartyDao;
import store.baniyas.data.local.dao.KhataTransactionDao;
import store.baniyas.data.local.dao.SyncOperationDao;

public final class KhataRepositoryImpl_Factory implements Factory<KhataRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<KhataPartyDao> khataPartyDaoProvider;

  private final Provider<KhataTransactionDao> khataTransactionDaoProvider;

  private final Provider<SyncOperationDao> syncOperationDaoProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  /**
   * The Context comes from a provider like the other dependencies, so the graph decides which
   * Context is supplied.
   */
  private final Provider<Context> contextProvider;

  public KhataRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider,
      Provider<KhataPartyDao> khataPartyDaoProvider,
      Provider<KhataTransactionDao> khataTransactionDaoProvider,
      Provider<SyncOperationDao> syncOperationDaoProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.khataPartyDaoProvider = khataPartyDaoProvider;
    this.khataTransactionDaoProvider = khataTransactionDaoProvider;
    this.syncOperationDaoProvider = syncOperationDaoProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * The providers are called at the moment of each call rather than at construction, so their
   * values reflect the graph at that time. The argument order must line up with newInstance's six
   * parameters.
   */
  @Override
  public KhataRepositoryImpl get() {
    return newInstance(apiServiceProvider.get(), khataPartyDaoProvider.get(), khataTransactionDaoProvider.get(), syncOperationDaoProvider.get(), networkMonitorProvider.get(), contextProvider.get());
  }

  /**
   * Static factory equivalent to the constructor. It calls no provider, so any failure in building
   * a dependency shows up later in get().
   */
  public static KhataRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<KhataPartyDao> khataPartyDaoProvider,
      Provider<KhataTransactionDao> khataTransactionDaoProvider,
      Provider<SyncOperationDao> syncOperationDaoProvider,
      Provider<NetworkMonitor> networkMonitorProvider, Provider<Context> contextProvider) {
    return new KhataRepositoryImpl_Factory(apiServiceProvider, khataPartyDaoProvider, khataTransactionDaoProvider, syncOperationDaoProvider, networkMonitorProvider, contextProvider);
  }

  /**
   * Direct construction path for callers that already hold every dependency. It takes the same six
   * values, in the same order, that get() passes in.
   */
  public static KhataRepositoryImpl newInstance(ApiService apiService, KhataPartyDao khataPartyDao,
      KhataTransactionDao khataTransactionDao, SyncOperationDao syncOperationDao,
      NetworkMonitor networkMonitor, Context context) {
    return new KhataRepositoryImpl(apiService, khataPartyDao, khataTransactionDao, syncOperationDao, networkMonitor, context);
  }
}
