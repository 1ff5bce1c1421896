/*
 * Registers LoginViewModel with Hilt's view-model lookup. BindsModule places the instance in a map
 * under the class-name string, and KeyModule adds that same string to the key set. The two
 * literals are identical, and changing one without the other breaks the pairing.
 */
package com.lorsatec.c72.ui.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LoginViewModel_HiltModules {
  /**
   * Private so this class serves only as a holder for the nested modules.
   */
  private LoginViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.lorsatec.c72.ui.screens.LoginViewModel")
    public abstract ViewModel binds(LoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lorsatec.c72.ui.screens.LoginViewModel";
    }
  }
}
