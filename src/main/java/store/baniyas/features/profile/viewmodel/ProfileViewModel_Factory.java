/*
 * Builds ProfileViewModel objects for Dagger from providers of the profile repository, the
 * settings manager and the network monitor. Each get() call resolves all three providers and hands
 * the values to newInstance, which invokes the constructor, so every call returns a new view
 * model. create wraps providers in a factory, and newInstance builds from objects a caller already
 * holds.
 */
package store.baniyas.features.profile.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.datastore.SettingsManager;
import store.baniyas.core.network.NetworkMonitor;
import store.baniyas.features.profile.repository.ProfileRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  public ProfileViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Dependencies are fetched in constructor order: repository, settings manager, then network
    // monitor; a failure in any provider leaves no view model built.
    return newInstance(profileRepositoryProvider.get(), settingsManagerProvider.get(), networkMonitorProvider.get());
  }

  public static ProfileViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    return new ProfileViewModel_Factory(profileRepositoryProvider, settingsManagerProvider, networkMonitorProvider);
  }

  public static ProfileViewModel newInstance(ProfileRepository profileRepository,
      SettingsManager settingsManager, NetworkMonitor networkMonitor) {
    return new ProfileViewModel(profileRepository, settingsManager, networkMonitor);
  }
}
