/*
 * Exposes a React Native module named TaUtils with one promise-based method, isEInk. It guesses
 * whether the device has an e-ink screen by reading the refresh rate of the default display.
 */
package com.quadevia.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = TaUtilsModule.NAME)
public class TaUtilsModule extends ReactContextBaseJavaModule {

    public static final String NAME = "TaUtils";

    public TaUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @NonNull
    public String getName() {
        return NAME;
    }

    /**
     * Rejects if the display cannot be read.
     */
    @ReactMethod
    public void isEInk(Promise promise){
        try {
            WindowManager wm = (WindowManager) getReactApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            // Any failure here, such as a missing window service, goes to the catch below, which
            // rejects the promise with that exception.
            Display d = wm.getDefaultDisplay();
            float fps = d.getRefreshRate();

            // E-ink panels report a very low refresh rate
            boolean isEInk = fps <= 10.0;

            promise.resolve(isEInk);

        } catch (Exception ex){ ex.printStackTrace(); promise.reject(ex); }

    }

}
