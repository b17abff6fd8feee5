/*
 * Provides an activity base class that creates one component manager on first use and shares it
 * behind a lock. In onCreate it fetches a holder from a retained view model, attaches the holder
 * to the manager, and gives the holder creation extras if it has none yet. onDestroy clears those
 * extras so the next creation sets fresh ones. The default view-model factory is wrapped in a
 * delegating factory.
 */
package com.dalratix.av.musiccastcontroller.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import unnamed.ActivityEntryPoint;
import unnamed.ActivityHolder;
import unnamed.Checks;
import unnamed.Classes;
import unnamed.ComponentManager;
import unnamed.ContextListener;
import unnamed.DefaultFactory;
import unnamed.DelegatingFactory;
import unnamed.EntryPoints;
import unnamed.Extras;
import unnamed.FactoryHelper;
import unnamed.GeneratedComponentSource;
import unnamed.RetainedComponentManager;
import unnamed.RetainedViewModel;

public abstract class Hilt_MainActivity extends AppCompatActivity implements GeneratedComponentSource {
  /**
   * Volatile so that a thread reading outside the lock sees a fully assigned manager.
   */
  public volatile ComponentManager componentManager;

  public final Object lock = new Object();

  public boolean injected = false;

  public Hilt_MainActivity() {
    super();
    // Registered in the constructor so the listener is in place before any context becomes
    // available.
    addOnContextAvailableListener(new ContextListener(this, 1));
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final ComponentManager getComponentManager() {
    // Double-checked locking: once set, callers skip the lock. The second check stops two threads
    // that both saw null from creating two managers.
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = new ComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ComponentManager manager = getComponentManager();
    RetainedComponentManager retainedManager = manager.retainedManager;
    // The holder lives in a retained view model so it survives configuration changes.
    ActivityHolder holder =
        ((RetainedViewModel)
                RetainedComponentManager.viewModelProvider(retainedManager.owner, retainedManager.context)
                    .get(Classes.kotlinClass(RetainedViewModel.class)))
            .holder;
    manager.holder = holder;
    // Extras are assigned only when the holder has none, so a holder retained across recreation
    // keeps what it already has.
    if (holder.extras == null) {
      Extras extras = manager.activity.getDefaultViewModelCreationExtras();
      if (holder.componentActivity) {
        holder.extras = extras;
        return;
      }
      // Reached only when the holder is not flagged as a component activity; extras stay null.
      Checks.fail("setExtras should only be called for an Activity that extends ComponentActivity");
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ActivityHolder holder = getComponentManager().holder;
    // The holder is null if onCreate never assigned it.
    if (holder != null) {
      holder.extras = null;
    }
  }

  @Override
  public final DefaultFactory getDefaultViewModelProviderFactory() {
    DefaultFactory dfltFactory = super.getDefaultViewModelProviderFactory();
    EntryPoints.get(this, ActivityEntryPoint.class);
    FactoryHelper helper = new FactoryHelper(22);
    // Throws NullPointerException before wrapping if the superclass returned no factory.
    return new DelegatingFactory(Objects.requireNonNull(dfltFactory), helper);
  }
}
