/*
 * Creates KhataViewModel instances from a KhataRepository provider and a SyncManager provider.
 * Each get() reads both providers and passes the two values to newInstance, which runs the view
 * model constructor.
 */
package store.baniyas.features.khata.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.data.local.sync.SyncManager;
import store.baniyas.features.khata.repository.KhataRepository;

public final class KhataViewModel_Factory implements Factory<KhataViewModel> {
  private final Provider<KhataRepository> khataRepositoryProvider;

  private final Provider<SyncManager> syncManagerProvider;

  public KhataViewModel_Factory(Provider<KhataRepository> khataRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.khataRepositoryProvider = khataRepositoryProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  /**
   * Each call returns a fresh KhataViewModel. It gets a repository and sync manager that are
   * shared only if their providers cache them.
   */
  @Override
  public KhataViewModel get() {
    return newInstance(khataRepositoryProvider.get(), syncManagerProvider.get());
  }

  public static KhataViewModel_Factory create(Provider<KhataRepository> khataRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new KhataViewModel_Factory(khataRepositoryProvider, syncManagerProvider);
  }

  /**
   * Builds the view model from instances already in hand, repository first, then sync manager.
   */
  public static KhataViewModel newInstance(KhataRepository khataRepository,
      SyncManager syncManager) {
    return new KhataViewModel(khataRepository, syncManager);
  }
}
