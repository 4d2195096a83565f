/*
 * Registers KhataViewModel in two Dagger map multibindings, both keyed lazily by
 * KhataViewModel.class: one binds the instance into a ViewModel map, the other adds a true entry
 * to a Boolean map.
 */
package store.baniyas.features.khata.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class KhataViewModel_HiltModules {
  private KhataViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(KhataViewModel.class)
    public abstract ViewModel binds(KhataViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Returns the constant true, so only the key carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(KhataViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
