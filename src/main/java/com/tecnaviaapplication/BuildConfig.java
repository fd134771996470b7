package com.tecnaviaapplication;

/**
 * The app's build settings, which the bridge reads by reflection (TaReflection.getBuildField).
 * Outside services have no ids here.
 */
public final class BuildConfig {
    public static final String PSETUP = "demo";
    public static final String SERVER = "localhost";
    public static final String LOCALE = "en";
    public static final String APP_VERSION_NAME = "1.0";
    public static final String APP_VERSION_CODE = "1";
    public static final String ANDROID_APP_ID = "com.tecnaviaapplication";
    public static final String APP_NAME = "Demo";
    public static final String SPLASH_BGCOLOR = "#FFFFFF";
    public static final String LOADING_COLOR = "#000000";
    public static final String ANDROID_UNIVERSAL_SCHEMA = "demoapp";
    public static final String UNIVERSAL_LINKS = "app.example.com";
    public static final String ANDROID_VERSION_NAME = "1.0";
    public static final String IOS_IAP_SHARED_SECRET = "";
    public static final String PUSH_SERVICE = "";
    public static final String PUSH_CHANNEL = "default";
    public static final String PUSH_CHANNEL_SILENT = "silent";
    public static final String HUAWEI_APP_ID = "";
    public static final String ONE_SIGNAL_APP_ID = "";
    public static final String MAS_APP_ID = "";
    public static final String FACEBOOK_APP_ID = "";
    public static final String DEBUG_MODE = "0";
}
