/*
 * Registers CategoryViewModel in Hilt's class-keyed ViewModel map. BindsModule exposes the
 * injected CategoryViewModel as a ViewModel map entry, and KeyModule adds a true flag under the
 * same lazy class key.
 */
package store.baniyas.features.categories.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CategoryViewModel_HiltModules {
  private CategoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CategoryViewModel.class)
    public abstract ViewModel binds(CategoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CategoryViewModel.class)
    public static boolean provide() {
      // Always true; the presence of the key is what counts.
      return true;
    }
  }
}
