/*
 * Exposes the NetworkMonitor binding by taking a LiveNetworkMonitor from its provider and passing
 * it through provideNetworkMonitor on the NetworkModule singleton object, so consumers asking for
 * the interface receive whatever that method returns.
 */
package store.baniyas.core.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideNetworkMonitorFactory implements Factory<NetworkMonitor> {
  private final Provider<LiveNetworkMonitor> liveNetworkMonitorProvider;

  public NetworkModule_ProvideNetworkMonitorFactory(
      Provider<LiveNetworkMonitor> liveNetworkMonitorProvider) {
    this.liveNetworkMonitorProvider = liveNetworkMonitorProvider;
  }

  @Override
  public NetworkMonitor get() {
    return provideNetworkMonitor(liveNetworkMonitorProvider.get());
  }

  public static NetworkModule_ProvideNetworkMonitorFactory create(
      Provider<LiveNetworkMonitor> liveNetworkMonitorProvider) {
    return new NetworkModule_ProvideNetworkMonitorFactory(liveNetworkMonitorProvider);
  }

  public static NetworkMonitor provideNetworkMonitor(LiveNetworkMonitor liveNetworkMonitor) {
    // If the module method returns null, checkNotNullFromProvides throws, so a null never reaches
    // consumers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNetworkMonitor(liveNetworkMonitor));
  }
}
