/*
 * Exposes the StringListViewModel key string as a Factory. Both get() and the static provide
 * delegate to KeyModule.provide and wrap the result in a non-null check. create always returns the
 * one shared instance kept in InstanceHolder.
 */
package com.lorsatec.c72.ui.screens;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StringListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static StringListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(StringListViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * The nested holder delays building the instance until create() first touches it, and class
     * initialization ensures only one instance exists even under concurrent first calls.
     */
    private static final StringListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StringListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
