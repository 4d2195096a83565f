/*
 * Builds SubscriptionRepositoryImpl for Dagger. get pulls an ApiService from the stored provider
 * and passes it to newInstance, which calls the constructor. create only wraps a provider, and
 * newInstance can be called directly with an ApiService already in hand.
 */
package store.baniyas.features.subscription.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.network.ApiService;

public final class SubscriptionRepositoryImpl_Factory implements Factory<SubscriptionRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  public SubscriptionRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SubscriptionRepositoryImpl get() {
    // Each call builds a new repository; whether the ApiService is shared depends on the provider
    // given.
    return newInstance(apiServiceProvider.get());
  }

  public static SubscriptionRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider) {
    return new SubscriptionRepositoryImpl_Factory(apiServiceProvider);
  }

  public static SubscriptionRepositoryImpl newInstance(ApiService apiService) {
    return new SubscriptionRepositoryImpl(apiService);
  }
}
