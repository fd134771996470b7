package com.quadevia.tabridge.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

/**
 * Device facts passed to JS as launch props.
 */
public class TaUtils {

    public static int getDensityDpi(Context context) {
        // A dots-per-inch bucket, for example 480 on an xxhdpi screen.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean isKindle() {
        // Case is ignored, so "amazon" matches too.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The WebView provider can be asked for only from Android O; before that this returns null.
     */
    public static String getSystemWebView(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        PackageInfo webView = WebView.getCurrentWebViewPackage();
        // getCurrentWebViewPackage may itself return null, which is passed on as null.
        return webView != null ? webView.packageName : null;
    }
}
