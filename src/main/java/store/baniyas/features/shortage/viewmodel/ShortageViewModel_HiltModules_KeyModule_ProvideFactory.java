/*
 * Supplies the value of ShortageViewModel_HiltModules.KeyModule.provide to Dagger as a Boolean
 * factory through one shared instance. get() calls the static provide, which forwards to the
 * module method, so the value is always true.
 */
package store.baniyas.features.shortage.viewmodel;

import dagger.internal.Factory;

public final class ShortageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ShortageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShortageViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class creates the shared instance only when create() first reads it, and JVM class
   * initialisation makes that one-time setup thread-safe.
   */
  private static final class InstanceHolder {
    private static final ShortageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShortageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
