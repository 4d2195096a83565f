/*
 * Builds RootViewModel instances for dependency injection by taking a settings manager, a network
 * monitor and a session event bus from three providers and passing them to the constructor.
 * Callers either get a factory through create and call get, which asks the providers again on each
 * call, or skip the providers and call newInstance with dependencies they already hold.
 */
package store.baniyas.core.navigation;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.datastore.SettingsManager;
import store.baniyas.core.network.NetworkMonitor;
import store.baniyas.core.network.SessionEventBus;

public final class RootViewModel_Factory implements Factory<RootViewModel> {
  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<SessionEventBus> sessionEventBusProvider;

  public RootViewModel_Factory(Provider<SettingsManager> settingsManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SessionEventBus> sessionEventBusProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.sessionEventBusProvider = sessionEventBusProvider;
  }

  @Override
  public RootViewModel get() {
    // Each call asks every provider again, in constructor argument order, so whether the
    // dependencies are shared depends on how those providers are bound.
    return newInstance(settingsManagerProvider.get(), networkMonitorProvider.get(), sessionEventBusProvider.get());
  }

  public static RootViewModel_Factory create(Provider<SettingsManager> settingsManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SessionEventBus> sessionEventBusProvider) {
    return new RootViewModel_Factory(settingsManagerProvider, networkMonitorProvider, sessionEventBusProvider);
  }

  public static RootViewModel newInstance(SettingsManager settingsManager,
      NetworkMonitor networkMonitor, SessionEventBus sessionEventBus) {
    return new RootViewModel(settingsManager, networkMonitor, sessionEventBus);
  }
}
