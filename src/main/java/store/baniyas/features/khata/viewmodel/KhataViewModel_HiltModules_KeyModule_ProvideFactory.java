/*
 * Exposes KeyModule.provide() as a Factory<Boolean>, and create() always returns one shared
 * instance of this factory.
 */
package store.baniyas.features.khata.viewmodel;

import dagger.internal.Factory;

public final class KhataViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true from provide() is autoboxed to Boolean.
    return provide();
  }

  public static KhataViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return KhataViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only on first access, so the single INSTANCE is built lazily
   * and thread-safely.
   */
  private static final class InstanceHolder {
    private static final KhataViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KhataViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
