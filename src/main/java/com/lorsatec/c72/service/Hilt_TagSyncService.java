/*
 * Injects TagSyncService from the service component before its onCreate body runs. The component
 * manager is created on first use under a lock and shared through a volatile field. The injected
 * flag stops a second inject() call from filling the fields again.
 */
package com.lorsatec.c72.service;

import android.app.Service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of TagSyncService, as Hilt's plugin makes it: injects the service in onCreate.
 */
public abstract class Hilt_TagSyncService extends Service implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    // Runs before super.onCreate, so repository is set by the time onStartCommand can run.
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Checks without the lock first; the lock is taken only while no manager exists yet.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((TagSyncService_GeneratedInjector) this.generatedComponent()).injectTagSyncService(UnsafeCasts.<TagSyncService>unsafeCast(this));
    }
  }
}
