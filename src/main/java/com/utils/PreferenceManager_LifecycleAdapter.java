package com.utils;

/** This class is auto generated for use by the {@link Lifecycle} library, do not modify. */
public class PreferenceManager_LifecycleAdapter implements androidx.lifecycle.GeneratedAdapter {
  final PreferenceManager preferenceManager;

  PreferenceManager_LifecycleAdapter(PreferenceManager preferenceManager) {this.preferenceManager = preferenceManager;}

  @Override
  public void callMethods(androidx.lifecycle.LifecycleOwner owner, androidx.lifecycle.Lifecycle.Event event,
      boolean onAny, androidx.lifecycle.MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // No ON_ANY handler exists here, so the onAny pass does nothing.
    if (onAny) {
      return;
    }
    if (event == androidx.lifecycle.Lifecycle.Event.ON_START) {
      // Without a logger onStart always runs; with one, it runs only if the logger approves.
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        preferenceManager.onStart();
      }
    }
  }
}
