/*
 * Registers SplashViewModel in Hilt's class-keyed ViewModel map. BindsModule supplies the injected
 * SplashViewModel as a ViewModel entry, and KeyModule contributes a true flag under the same lazy
 * class key.
 */
package store.baniyas.features.auth.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SplashViewModel_HiltModules {
  private SplashViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SplashViewModel.class)
    public abstract ViewModel binds(SplashViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SplashViewModel.class)
    public static boolean provide() {
      // Constant flag; the map key carries the meaning.
      return true;
    }
  }
}
