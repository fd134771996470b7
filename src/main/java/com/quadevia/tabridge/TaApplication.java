/*
 * Application base that forces light mode as soon as the base context is attached. On create it
 * initialises SoLoader, TaReflection's share interface and TaContext, in that order.
 */
package com.quadevia.tabridge;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.soloader.SoLoader;
import com.quadevia.tabridge.utils.TaReflection;

public abstract class TaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SoLoader.init(this, false);
        TaReflection.addShareInterface(this);
        TaContext.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate and before any activity exists, which meets the
        // rule in disableDarkMode's comment.
        disableDarkMode();
    }

    /**
     * Disable Darkmode
     * 
     * This method needs to be called before any Activity or Service object is instantiated.
     */
    public void disableDarkMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public String getFileProviderAuthority() { return ""; }

}
