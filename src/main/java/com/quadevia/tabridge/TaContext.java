package com.quadevia.tabridge;

import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own.
 */
public class TaContext {

    private static Context applicationContext;

    public static void init(Context context) {
        // Keeps the application context, so a passed activity is not retained.
        applicationContext = context.getApplicationContext();
    }
}
