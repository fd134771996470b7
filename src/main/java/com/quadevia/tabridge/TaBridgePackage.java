/*
 * Gives React Native two native modules, ActivityStarterModule and NotificationsModule, both built
 * on the same ReactApplicationContext, and no view managers.
 */
package com.quadevia.tabridge;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.quadevia.tabridge.modules.ActivityStarterModule;
import com.quadevia.tabridge.modules.NotificationsModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers ActivityStarter and Notifications; listed in assets/packages.txt.
 */
public class TaBridgePackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // Each call builds fresh module instances; Arrays.asList returns a fixed-size list, so the
        // caller cannot add to it.
        return Arrays.asList(new ActivityStarterModule(reactContext), new NotificationsModule(reactContext));
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
