/*
 * Constructs ShortageRepositoryImpl objects for Dagger from a provider of the network API service
 * and a provider of the shortage item DAO. Each get() resolves both providers and passes them to
 * newInstance, which creates a new repository every time; create wraps the providers, and
 * newInstance serves callers that already hold both dependencies.
 */
package store.baniyas.features.shortage.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.network.ApiService;
import store.baniyas.data.local.dao.ShortageItemDao;

public final class ShortageRepositoryImpl_Factory implements Factory<ShortageRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<ShortageItemDao> shortageItemDaoProvider;

  public ShortageRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider,
      Provider<ShortageItemDao> shortageItemDaoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.shortageItemDaoProvider = shortageItemDaoProvider;
  }

  @Override
  public ShortageRepositoryImpl get() {
    // The API service is fetched before the DAO, matching the constructor's parameter order.
    return newInstance(apiServiceProvider.get(), shortageItemDaoProvider.get());
  }

  public static ShortageRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<ShortageItemDao> shortageItemDaoProvider) {
    return new ShortageRepositoryImpl_Factory(apiServiceProvider, shortageItemDaoProvider);
  }

  public static ShortageRepositoryImpl newInstance(ApiService apiService,
      ShortageItemDao shortageItemDao) {
    return new ShortageRepositoryImpl(apiService, shortageItemDao);
  }
}
