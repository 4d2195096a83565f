/*
 * Supplies SubscriptionViewModel instances for Dagger from two providers, one for the subscription
 * repository and one for the network monitor. create and the constructor only store the providers,
 * so nothing is resolved until get runs. get then hands both resolved values to newInstance, which
 * calls the constructor.
 */
package store.baniyas.features.subscription.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.network.NetworkMonitor;
import store.baniyas.features.subscription.repository.SubscriptionRepository;

public final class SubscriptionViewModel_Factory implements Factory<SubscriptionViewModel> {
  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  public SubscriptionViewModel_Factory(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public SubscriptionViewModel get() {
    // Both providers are read on every call, repository first, and every call returns a new view
    // model.
    return newInstance(subscriptionRepositoryProvider.get(), networkMonitorProvider.get());
  }

  public static SubscriptionViewModel_Factory create(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    return new SubscriptionViewModel_Factory(subscriptionRepositoryProvider, networkMonitorProvider);
  }

  public static SubscriptionViewModel newInstance(SubscriptionRepository subscriptionRepository,
      NetworkMonitor networkMonitor) {
    return new SubscriptionViewModel(subscriptionRepository, networkMonitor);
  }
}
