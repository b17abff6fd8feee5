/*
 * Provides an application base class that builds its component manager when the object is
 * constructed, then injects the application into that component exactly once in onCreate, before
 * the superclass onCreate runs.
 */
package com.dalratix.av.musiccastcontroller.devices;

import android.app.Application;

import unnamed.ApplicationComponentManager;
import unnamed.ComponentSupplier;
import unnamed.GeneratedComponentSource;
import unnamed.TempData_GeneratedInjector;

public abstract class Hilt_TempData extends Application implements GeneratedComponentSource {
  public final ApplicationComponentManager applicationComponentManager =
      new ApplicationComponentManager(new ComponentSupplier(1, this));

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return applicationComponentManager.generatedComponent();
  }

  @Override
  public void onCreate() {
    // The flag keeps injection to a single run even if onCreate is called again.
    if (!injected) {
      injected = true;
      ((TempData_GeneratedInjector) generatedComponent())
          .injectTempData((TempData) (Object) this);
    }
    super.onCreate();
  }
}
