/*
 * Builds and holds the app-wide Dagger component and injects RFIDApplication from it. The
 * ComponentSupplier gives the component the application itself as its context module. Every
 * @ApplicationContext binding in the graph is therefore this Application, including the one
 * AppModule re-exposes as a plain Context. generatedComponent() reaches the component through the
 * manager.
 */
package com.lorsatec.c72;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of RFIDApplication, as Hilt's plugin makes it: owns the singleton component built by
 * Dagger and injects the application before its onCreate runs.
 */
public abstract class Hilt_RFIDApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerRFIDApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_RFIDApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so RFIDApplication's fields are set once its own call
    // to super.onCreate returns; the injected flag makes any repeat call do nothing.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((RFIDApplication_GeneratedInjector) generatedComponent()).injectRFIDApplication(UnsafeCasts.<RFIDApplication>unsafeCast(this));
    }
  }
}
