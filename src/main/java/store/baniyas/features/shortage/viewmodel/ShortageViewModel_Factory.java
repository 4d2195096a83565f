/*
 * Builds ShortageViewModel objects for Dagger from providers of the shortage repository and the
 * network monitor. Each get() resolves both providers and passes them to newInstance, which calls
 * the constructor, so every call yields a new view model. create wraps providers in a factory, and
 * newInstance builds from dependencies already in hand.
 */
package store.baniyas.features.shortage.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.network.NetworkMonitor;
import store.baniyas.features.shortage.repository.ShortageRepository;

public final class ShortageViewModel_Factory implements Factory<ShortageViewModel> {
  private final Provider<ShortageRepository> shortageRepositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  public ShortageViewModel_Factory(Provider<ShortageRepository> shortageRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    this.shortageRepositoryProvider = shortageRepositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public ShortageViewModel get() {
    // The repository is resolved before the network monitor; if either provider throws, the
    // exception propagates and no view model is created.
    return newInstance(shortageRepositoryProvider.get(), networkMonitorProvider.get());
  }

  public static ShortageViewModel_Factory create(
      Provider<ShortageRepository> shortageRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    return new ShortageViewModel_Factory(shortageRepositoryProvider, networkMonitorProvider);
  }

  public static ShortageViewModel newInstance(ShortageRepository shortageRepository,
      NetworkMonitor networkMonitor) {
    return new ShortageViewModel(shortageRepository, networkMonitor);
  }
}
