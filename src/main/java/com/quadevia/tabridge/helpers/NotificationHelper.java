/*
 * Static helpers that create an Android notification channel from a JavaScript config map, cancel
 * a delivered notification, and pass a notification map to NotificationTask for posting. Each call
 * fetches the system NotificationManager from the given context and reports back through its
 * Promise, which displayNotification hands on to the task.
 */
package com.quadevia.tabridge.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.quadevia.tabridge.tasks.NotificationTask;

public class NotificationHelper {

    private static final String TAG = "Notification";

    /**
     * Needs API 26, when NotificationChannel appeared, so callers check the SDK level first.
     * Rejects on a null config or a missing "id"; otherwise resolves with a message both on
     * creation and when the channel already exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void setupChannel (ReactApplicationContext context, final ReadableMap config , Promise promise) {
        Log.d(TAG, "setup channel...");

        if (config == null) {
            Log.d(TAG, "config is null");
            promise.reject(new Exception("configuration mustn't be empty"));
            return;
        }
        if (!config.hasKey("id")) {
            Log.d(TAG, "missing channel id");
            promise.reject(new Exception("missing id"));
            return;
        }

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = config.getString("id");
        String channelName = config.getString("name");
        String channelDesc = config.getString("description");
        int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;

        if( config.hasKey("importance")) channelImportance = config.getInt("importance");

        Log.d(TAG, "channel id: " + channelId);
        Log.d(TAG, "channel name: " + channelName);
        Log.d(TAG, "channel description: " + channelDesc);
        Log.d(TAG, "channel importance: " + channelImportance);

        // An existing channel is left unchanged, so a repeat call with a new name, description or
        // importance alters nothing and still resolves.
        if (nm.getNotificationChannel(channelId) == null) {
            try {
                NotificationChannel nChannel = new NotificationChannel(channelId, channelName, channelImportance );
                nChannel.enableLights(true);
                nChannel.setShowBadge(true);
                // IMPORTANCE_LOW (2) or higher enables vibration; IMPORTANCE_MIN (1) and
                // IMPORTANCE_NONE (0) disable it.
                nChannel.enableVibration(channelImportance >= NotificationManager.IMPORTANCE_LOW);
                nChannel.setDescription(channelDesc);
                nChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                nm.createNotificationChannel(nChannel);
                promise.resolve("created: " + channelId);
                Log.d(TAG, "channel created");
            }
            catch (Exception ex) {
                promise.reject(ex);
            }
        } else {
            Log.d(TAG, "channel already exists");
            promise.resolve(channelId + " already exists");
        }
    }

    public static void removeDeliveredNotification (ReactApplicationContext context, String notificationId, Promise promise) {
        try {
            Log.d(TAG, "remove notification id: " + notificationId);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification ids are ints, so the string id goes through String.hashCode, e.g. "abc"
            // becomes 96354; only a notification posted under that same int is cancelled.
            notificationManager.cancel(notificationId.hashCode());
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    public static void displayNotification (ReactApplicationContext context, ReadableMap notification, Promise promise) {
        if (notification != null) Log.d(TAG, "display notification: " + notification);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The promise travels with the task, so this returns before the notification is shown; a
        // null map only skips the log line above.
        new NotificationTask(notificationManager, Arguments.toBundle(notification),promise).execute(context);
    }
}
