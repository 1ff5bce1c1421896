/*
 * Registers StringListViewModel with Hilt's view-model lookup. BindsModule puts the instance into
 * the map under its fully qualified class-name string, and KeyModule contributes the same string
 * to the key set. The two literals must stay identical for the entries to pair up.
 */
package com.lorsatec.c72.ui.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class StringListViewModel_HiltModules {
  /**
   * Private so this class acts only as a holder for the two nested modules.
   */
  private StringListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.lorsatec.c72.ui.screens.StringListViewModel")
    public abstract ViewModel binds(StringListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lorsatec.c72.ui.screens.StringListViewModel";
    }
  }
}
