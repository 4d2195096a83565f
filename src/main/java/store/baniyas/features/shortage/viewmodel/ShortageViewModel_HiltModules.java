/*
 * Registers ShortageViewModel in Hilt's ViewModel multibinding maps. BindsModule maps the class
 * key to the injected ShortageViewModel typed as ViewModel, and KeyModule puts true under the same
 * lazy class key, marking the class as a Hilt-provided view model.
 */
package store.baniyas.features.shortage.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShortageViewModel_HiltModules {
  private ShortageViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ShortageViewModel.class)
    public abstract ViewModel binds(ShortageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ShortageViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
