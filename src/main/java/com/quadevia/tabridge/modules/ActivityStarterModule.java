/*
 * Native module exposed to JavaScript as "ActivityStarter", connecting script calls to the host
 * screen, build settings, stored bundle names, drawables, assets, device rotation settings and
 * view touch handling. Requests that need the host go through an optional listener; without one
 * they resolve a default such as false or build-config props, or reject. Every script-callable
 * method reports through its Promise, and the methods that touch views queue a UIBlock on
 * UIManagerModule so the work runs later against the native view hierarchy.
 */
package com.quadevia.tabridge.modules;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.quadevia.tabridge.TaReactNative;
import com.quadevia.tabridge.hacks.CustomNativeProps;
import com.quadevia.tabridge.hacks.CustomTouch;
import com.quadevia.tabridge.listeners.ActivityStarterModuleListener;
import com.quadevia.tabridge.utils.TaAssets;
import com.quadevia.tabridge.utils.TaFile;
import com.quadevia.tabridge.utils.TaReflection;
import com.quadevia.tabridge.utils.TaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

@ReactModule(name = ActivityStarterModule.NAME)
public class ActivityStarterModule extends ReactContextBaseJavaModule {
    public static final String NAME = "ActivityStarter";

    /**
     * Null until setListener is called; every use below checks for null first.
     */
    private ActivityStarterModuleListener listener;

    public ActivityStarterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @NonNull
    public String getName() {
        return NAME;
    }

    public void setListener(ActivityStarterModuleListener listener) {
        this.listener = listener;
    }

    /**
     * Always rejects, whatever the config, so the script call settles with an error.
     */
    @ReactMethod
    public void startNewsmemory (ReadableMap config, Promise promise) {
        promise.reject(new NullPointerException("NewsMemory was removed"));
    }

    @ReactMethod
    public void closeNativeNewsMemory (Promise promise) {
        promise.reject(new NullPointerException("NewsMemory was removed"));
    }

    /**
     * A listener's init props replace the fallback entirely; without one, optional config props
     * are merged over build-config props, so a key present in both takes the optional value.
     */
    @ReactMethod
    public void initializeGlobals (Promise promise) {
        if (listener != null) {
            promise.resolve(Arguments.fromBundle(listener.getInitProps()));
        }
        else {
            Bundle props = TaReflection.getBuildConfigProps();
            props.putAll(TaReflection.getOptionalConfigProps());
            promise.resolve(Arguments.fromBundle(props));
        }
    }

    @ReactMethod
    public void isKindle (Promise promise) {
        if (TaUtils.isKindle()) {
            promise.resolve("Is kindle");
        }
        else {
            // A non-Kindle device rejects, with the module name as error code, instead of
            // resolving false, so callers must catch.
            promise.reject(getName(), "Is not kindle");
        }
    }

    /**
     * Both values are stored through TaReactNative and read back by getBundleName under the keys
     * bundleName and bundleAppVersion; success resolves an empty map.
     */
    @ReactMethod
    public void saveBundleName (String bundleName, String bundleAppVersion, Promise promise) {
        try {
            ReactApplicationContext context = this.getReactApplicationContext();
            TaReactNative.setBundleName(context, bundleName);
            TaReactNative.setBundleVersion(context, bundleAppVersion);
            promise.resolve(Arguments.createMap());
        }
        catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getBundleName (Promise promise) {
        try {
            ReactApplicationContext context = this.getReactApplicationContext();
            String bundleName = TaReactNative.getBundleName(context);
            String bundleAppVersion = TaReactNative.getBundleVersion(context);

            WritableMap res = Arguments.createMap();
            res.putString("bundleName", bundleName);
            res.putString("bundleAppVersion", bundleAppVersion);
            promise.resolve(res);
        }
        catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void restartReactContext (Promise promise) {
        try {
            // onReload runs before the promise resolves; with no listener the call rejects with a
            // NullPointerException.
            if (listener != null) {
                listener.onReload();
                promise.resolve(Arguments.createMap());
            }
            else {
                promise.reject(new NullPointerException());
            }
        }
        catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void isActionModeVisible (Promise promise) {
        try {
            WritableMap res = Arguments.createMap();
            // Reported as {result: boolean}; no listener counts as not visible.
            if (listener != null) {
                res.putBoolean("result", listener.isActionModeVisible());
            }
            else {
                res.putBoolean("result", false);
            }
            promise.resolve(res);
        }
        catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getBase64FromRes(String resName, Promise promise) {
        try
        {
            // Looks the name up as a drawable of this app's package; an unknown name gives id 0,
            // so no bitmap is produced and the resulting exception rejects the promise.
            int resId = getReactApplicationContext().getResources().getIdentifier(resName, "drawable", getReactApplicationContext().getPackageName());
            Bitmap bm = BitmapFactory.decodeResource(getReactApplicationContext().getResources(), resId);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect; NO_WRAP keeps the Base64
            // output on a single line.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            String encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);
            Log.d("BASE64", encodedImage);
            promise.resolve(encodedImage);
        }catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void assetsCopy(String asset, String destination, Promise promise){
        try
        {
            // The target is destination joined with asset, e.g. "fonts" into "/data/x" checks
            // "/data/x/fonts"; an existing target skips the copy, so repeat calls leave files
            // untouched and still resolve.
            final String destinationPath = destination + File.separator + asset;
            if(!TaFile.exists(destinationPath)){
                TaAssets.copyFileOrDir(getReactApplicationContext(), asset, destination);
            }
            promise.resolve("done");
        }
        catch (Exception e) {
            // Removes a partial copy so the existence check above does not treat it as complete on
            // the next call.
            TaFile.deleteFolder(destination + File.separator + asset);
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void isOrientationLocked(Promise promise){
        try
        {
            WritableMap data = Arguments.createMap();

            // ACCELEROMETER_ROTATION 0 means auto-rotate is off, reported as locked; an unset
            // value also defaults to 0 and so counts as locked.
            int autoRotate = Settings.System.getInt(getReactApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            data.putBoolean("locked", autoRotate == 0);

            // Any orientation other than landscape, including undefined, is reported as PORTRAIT.
            String orientation =
                    getReactApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? "LANDSCAPE"
                            : "PORTRAIT";
            data.putString("orientation", orientation);
            promise.resolve(data);
        }
        catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void dispatchTap(final int reactTag, final float x, final float y, final Promise promise){
        try {
            // The tap is queued as a UIBlock, so it runs when the UI manager applies its pending
            // operations, not during this call; the promise settles from inside the block.
            getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    try{
                        // A failed view lookup or dispatch lands in the inner catch and rejects.
                        View view = nativeViewHierarchyManager.resolveView(reactTag);

                        // x and y are in the view's own coordinates; the down event carries an
                        // event time 50 ms after its down time, and the up event is stamped 100 to
                        // 150 ms ahead of the current uptime.
                        MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis() + 50,
                                MotionEvent.ACTION_DOWN,
                                x,
                                y,
                                0 );
                        view.dispatchTouchEvent(downEvent);

                        MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis() + 100,
                                SystemClock.uptimeMillis() + 150,
                                MotionEvent.ACTION_UP,
                                x,
                                y,
                                0 );
                        view.dispatchTouchEvent(upEvent);
                        promise.resolve("dispatched");

                    } catch (Exception e) {

                        e.printStackTrace();
                        promise.reject(e);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setCustomNativeProps(final ReadableMap config, final Promise promise) {
        // getNativeModule may return null, hence the check; otherwise config and promise go to
        // CustomNativeProps, which is queued as a UIBlock against the view hierarchy.
        UIManagerModule manager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        if (manager != null) {
            manager.addUIBlock(new CustomNativeProps(config, promise));
        }
        else {
            promise.reject(new Exception("UIManager is null"));
        }
    }
    @ReactMethod
    public void setCustomOnTouch(final ReadableMap config, final Promise promise) {
        // Same pattern as setCustomNativeProps, with CustomTouch as the queued block.
        UIManagerModule manager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        if (manager != null) {
            manager.addUIBlock(new CustomTouch(config, promise));
        }
        else {
            promise.reject(new Exception("UIManager is null"));
        }
    }

    @ReactMethod
    public void onClose(Promise promise) {
        // Always resolves, never rejects: with no listener, or if the listener throws, the result
        // stays false after the stack trace is printed.
        boolean res = false;

        try {
            if (listener != null)
                res = listener.handleClose();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        promise.resolve(res);
    }
    @ReactMethod
    public void willOpenURL(String url, Promise promise) {
        // Resolves whether the host handled url; a missing listener or a thrown exception gives
        // false, as in onClose.
        boolean res = false;

        try {
            if (listener != null)
                res = listener.handleOpenUrl(url);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        promise.resolve(res);
    }
    @ReactMethod
    public void onTrackAction(ReadableMap action, Promise promise) {
        boolean res = false;

        try {
            // The map is converted to a Bundle inside the try, so a failed conversion also yields
            // false.
            if (listener != null)
                res = listener.handleTrackAction(Arguments.toBundle(action));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        promise.resolve(res);
    }
}
