/*
 * Registers ProductViewModel in Hilt's ViewModel multibinding maps. BindsModule maps the class key
 * to the injected ProductViewModel as a ViewModel, and KeyModule puts the value true under the
 * same lazy class key, marking the class as a Hilt-provided view model.
 */
package store.baniyas.features.products.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProductViewModel_HiltModules {
  private ProductViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProductViewModel.class)
    public abstract ViewModel binds(ProductViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProductViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
