/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
 * serves. It does an analytics client's local part: it keeps and logs the events it is given, the
 * user id and the session timeout, and generates the app instance id. Nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private boolean collectionEnabled = true;
    private String userId;
    private long sessionTimeoutMillis = 30 * 60 * 1000;
    private String appInstanceId = newAppInstanceId();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Events are only kept in memory and logged under the tag FirebaseAnalytics; this stub sends
     * nothing, unlike the Firebase client, which uploads logged events to Google Analytics.
     */
    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.d(TAG, "collection disabled, event dropped: " + name);
            return;
        }
        events.add(new Pair<>(name, params));
        Log.d(TAG, "event " + name + " " + params + " user " + userId);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d(TAG, "collection enabled: " + enabled);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.d(TAG, "user id: " + id);
    }

    public synchronized void setSessionTimeoutDuration(long milliseconds) {
        sessionTimeoutMillis = milliseconds;
        Log.d(TAG, "session timeout: " + milliseconds + " ms");
    }

    public synchronized void resetAnalyticsData() {
        events.clear();
        appInstanceId = newAppInstanceId();
        Log.d(TAG, "analytics data reset, app instance id: " + appInstanceId);
    }

    public synchronized Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }

    private static String newAppInstanceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
