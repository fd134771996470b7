package com.quadevia.tabridge.hacks;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Forwards the host's lifecycle to the Nativo ad SDK's static methods of the same names. The SDK
 * is looked up by name, so builds without it only log a warning.
 */
public class NativoReflection {

    final private static String TAG = "TA_NATIVO";
    final private static String NATIVO_SDK_CLASS = "net.nativo.sdk.NativoSDK";

    public static void init(Activity activity) {
        call("init", new Class[] { Activity.class }, activity);
    }

    public static void onResume() {
        // An empty type array selects the SDK's no-argument overload.
        call("onResume", new Class[0]);
    }

    public static void onPause() {
        call("onPause", new Class[0]);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        call("onConfigurationChanged", new Class[] { Configuration.class }, newConfig);
    }

    private static void call(String methodName, Class[] parameterTypes, Object... args) {
        try {
            // The class is looked up on every call, not cached.
            Class nativo = Class.forName(NATIVO_SDK_CLASS);
            // A null target calls the static method; args must match parameterTypes in count and
            // order.
            nativo.getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException clazzErr
        ) {
            // String.valueOf turns a null message into the text "null".
            Log.w(TAG, String.valueOf(clazzErr.getMessage()));
        }
    }
}
