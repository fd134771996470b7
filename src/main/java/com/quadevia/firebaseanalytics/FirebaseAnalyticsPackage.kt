/*
 * Hands React Native a single native module, FirebaseAnalyticsModule, bound to the given
 * ReactApplicationContext, and no view managers.
 */
package com.quadevia.firebaseanalytics

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Registers FirebaseAnalytics; listed in assets/packages.txt. */
class FirebaseAnalyticsPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    // Each call builds a fresh module on the context it is given.
    return listOf(FirebaseAnalyticsModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
