/*
 * Stand-in for React Native's C++ core, which does not exist for a JVM: a Robolectric shadow,
 * listed in robolectric.properties, for the native methods below. The real Java code runs on it.
 */
package stubs.reactnative;

import android.content.res.AssetManager;
import android.util.Log;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.NativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The bridge to JS. No JavaScript runs here: what would reach JS (the bundle that is loaded, each
 * JS module call) is logged under the tag "JS".
 */
@Implements(className = "com.facebook.react.bridge.CatalystInstanceImpl", isInAndroidSdk = false)
public class ShadowCatalystInstanceImpl {
    public static final String TAG = "JS";

    @Implementation
    protected static HybridData initHybrid() {
        return new HybridData();
    }

    @Implementation
    protected void jniLoadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        Log.i(TAG, "load script from assets " + assetURL);
    }

    @Implementation
    protected void jniLoadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        Log.i(TAG, "load script from file " + fileName);
    }

    @Implementation
    protected void jniCallJSFunction(String module, String method, NativeArray arguments) {
        // Nothing reaches JS, unlike the real bridge; tests match this logged text.
        Log.i(TAG, module + "." + method + "(" + arguments + ")");
    }
}
