/*
 * Reaches optional classes and build settings by reflection, so the bridge runs whether or not
 * those classes are on the classpath. Each method catches the lookup failures it expects, logs
 * them and falls back. The share hook and the Flipper setup then do nothing, the root view becomes
 * a plain ReactRootView, and each build field reads as an empty string. getBuildField feeds both
 * config methods, which copy named static String fields of the app's BuildConfig into Bundles
 * under the keys the JavaScript side reads.
 */
package com.quadevia.tabridge.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.quadevia.tabridge.TaApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TaReflection {

    final private static String TAG = "TA_REFLECTION";

    /**
     * Creates a dynamic proxy for the share interface whose handler answers
     * getFileProviderAuthority from taApp and returns an empty string for any other call; if the
     * interface class is absent, only a warning is logged.
     */
    public static void addShareInterface(TaApplication taApp){
        try {
            Class shareApplicationClass = Class.forName("cl.json.ShareApplication");
            Proxy.newProxyInstance(shareApplicationClass.getClassLoader(),
                    new Class[] { shareApplicationClass },
                    (obj,method,params) -> {
                        try {
                            if(method.getName().equals("getFileProviderAuthority")){
                                return taApp.getFileProviderAuthority();
                            }
                        } catch (Exception e){
                            // An exception thrown by taApp is printed, and the call falls through
                            // to the empty-string answer.
                            e.printStackTrace();
                        }
                        return "";
                    });
        } catch (ClassNotFoundException e){
            Log.w(TAG,e.getMessage());
        }
    }

    /**
     * Invokes a static initializeFlipper(Context, ReactInstanceManager) on a class that exists
     * only in some builds; AssertionError is caught too, and String.valueOf keeps a null message
     * from failing the log call.
     */
    public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager){
        try {
            Class flipper = Class.forName("com.quadevia.tabridge.ReactNativeFlipper");
            Method method = flipper.getMethod("initializeFlipper", Context.class, ReactInstanceManager.class);
            method.invoke(null, context, reactInstanceManager);
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException
                | AssertionError clazzErr
        ){
            Log.w(TAG,String.valueOf(clazzErr.getMessage()));
        }
    }

    /**
     * Instantiates the named class through its single-Context constructor; any of the listed
     * reflection failures falls back to a plain ReactRootView.
     */
    public static ReactRootView initRootView(String rootViewClassName, Context context){
        try {
            Class rootViewClass = Class.forName(rootViewClassName);
            return (ReactRootView) rootViewClass.getConstructor(Context.class).newInstance(context);
        } catch (IllegalAccessException
                | InstantiationException
                | ClassNotFoundException
                | NoSuchMethodException
                | InvocationTargetException clazzErr
        ) {
            Log.w(TAG,String.valueOf(clazzErr.getMessage()));
            return new ReactRootView(context);
        }
    }

    /**
     * Reads a public static field by name, so a null receiver is enough; a missing class or field
     * prints the trace and yields an empty string.
     */
    private static String getBuildField(String fieldName){
        try {
            Class buildConfig = Class.forName("com.tecnaviaapplication.BuildConfig");
            Field prop = buildConfig.getField(fieldName);
            return (String) prop.get(null);
        } catch (NoSuchFieldException
                | ClassNotFoundException
                | IllegalAccessException e){
            e.printStackTrace();
        }
        return "";
    }

    public static Bundle getBuildConfigProps(){
        Bundle config=new Bundle();
        // The Bundle keys are the names the JavaScript side uses and differ from the build field
        // names; for example, SERVER is stored as machine.
        config.putString("pSetup", getBuildField("PSETUP"));
        config.putString("machine",getBuildField("SERVER"));
        config.putString("language", getBuildField("LOCALE"));
        config.putString("appVersionName",getBuildField("APP_VERSION_NAME"));
        config.putString("appVersionCode",getBuildField("APP_VERSION_CODE"));
        config.putString("androidAppId",getBuildField("ANDROID_APP_ID"));
        config.putString("appName",getBuildField("APP_NAME"));
        Log.d(TAG,config.toString());
        return config;
    }

    public static Bundle getOptionalConfigProps(){
        Bundle props = new Bundle();

        props.putString("splashBgColor",getBuildField("SPLASH_BGCOLOR"));
        props.putString("loadingColor",getBuildField("LOADING_COLOR"));
        props.putString("androidUrlSchema",getBuildField("ANDROID_UNIVERSAL_SCHEMA"));
        props.putString("universalLinks",getBuildField("UNIVERSAL_LINKS"));
        props.putString("androidVersionName",getBuildField("ANDROID_VERSION_NAME"));
        props.putString("iosIapSharedSecret",getBuildField("IOS_IAP_SHARED_SECRET"));
        props.putString("pushService",getBuildField("PUSH_SERVICE"));
        props.putString("pushChannel",getBuildField("PUSH_CHANNEL"));
        props.putString("pushChannelSilent",getBuildField("PUSH_CHANNEL_SILENT"));
        props.putString("hcmAppId",getBuildField("HUAWEI_APP_ID"));
        props.putString("oneSignalAppId",getBuildField("ONE_SIGNAL_APP_ID"));
        props.putString("masAppId",getBuildField("MAS_APP_ID"));
        props.putString("facebookAppId",getBuildField("FACEBOOK_APP_ID"));
        // isAddon is fixed at false here rather than read from the build.
        props.putBoolean("isAddon",false);
        // Only an exact "1" turns debug mode on; the empty fallback for a missing field compares
        // false.
        props.putBoolean("debugMode",getBuildField("DEBUG_MODE").equals("1"));

        // Only the keys are logged, the values include the IAP shared secret
        Log.d(TAG,props.keySet().toString());

        return props;
    }

}
