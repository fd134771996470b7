/*
 * Native module exposed to JavaScript as "Notifications": display, removal and channel creation go
 * to NotificationHelper, and getInitialNotification reports which notification, if any, launched
 * the current activity. The launch Intent is read as a remote message when its extras carry
 * google.message_id, otherwise as a local notification when they carry notificationId, and
 * otherwise yields null.
 */
package com.quadevia.tabridge.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.RemoteInput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.quadevia.tabridge.helpers.NotificationHelper;

@ReactModule(name = NotificationsModule.MODULE_NAME)
public class NotificationsModule extends ReactContextBaseJavaModule {
    protected static final String MODULE_NAME = "Notifications";

    public NotificationsModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * NotificationHelper settles the promise; the catch here, as in the next two methods, only
     * turns a NullPointerException thrown out of the call into a rejection.
     */
    @ReactMethod
    public void removeDeliveredNotification(String notificationId, Promise promise) {
        try {
            NotificationHelper.removeDeliveredNotification(getReactApplicationContext(), notificationId, promise);
        }
        catch (NullPointerException exception) {
            promise.reject(exception);
        }
    }

    @ReactMethod
    public void displayNotification(ReadableMap notification, Promise promise) {
        try {
            NotificationHelper.displayNotification(getReactApplicationContext(), notification, promise);
        }
        catch (NullPointerException exception) {
            promise.reject(exception);
        }
    }

    @ReactMethod
    public void createChannel(final ReadableMap config, Promise promise) {
        try {
            // Channels exist from Android 8.0 (API 26), matching setupChannel's requirement; older
            // systems get a rejection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.setupChannel(getReactApplicationContext(), config, promise);
            }
            else {
                promise.reject(new Exception("unsupported by system"));
            }
        }
        catch (NullPointerException exception) {
            promise.reject(exception);
        }
    }

    /**
     * Resolves the notification that launched the current activity, or null when there is none.
     */
    @ReactMethod
    public void getInitialNotification(Promise promise) {
        Activity activity = getCurrentActivity();
        promise.resolve(activity != null ? parseIntentForNotification(activity.getIntent()) : null);
    }

    @Nullable
    private WritableMap parseIntentForNotification(Intent intent) {
        WritableMap remoteNotificationResponse = parseIntentForRemoteNotification(intent);

        // Remote takes precedence, so an Intent carrying both keys is reported as a remote
        // message.
        if (remoteNotificationResponse != null) {
            return remoteNotificationResponse;
        } else {
            return parseIntentForLocalNotification(intent);
        }
    }

    @Nullable
    private WritableMap parseIntentForLocalNotification(Intent intent) {
        if (intent.getExtras() == null || !intent.hasExtra("notificationId")) return null;

        Bundle bundle = intent.getExtras();
        // The whole extras Bundle becomes the notification map; reply text from RemoteInput, when
        // present, is added under "results".
        WritableNativeMap notification = Arguments.makeNativeMap(bundle);

        WritableMap localNotification = Arguments.createMap();
        localNotification.putString("action", intent.getAction());
        localNotification.putMap("notification", notification);

        Bundle results = RemoteInput.getResultsFromIntent(intent);

        if (results != null) {
            localNotification.putMap("results", Arguments.makeNativeMap(results));
        }

        return localNotification;
    }

    @Nullable
    private WritableMap parseIntentForRemoteNotification(Intent intent) {
        if (intent.getExtras() == null || !intent.hasExtra("google.message_id")) return null;

        Bundle bundle = intent.getExtras();
        WritableMap notification = Arguments.createMap();
        WritableMap data = Arguments.createMap();

        // google.message_id becomes notificationId, the listed transport keys are dropped, and
        // every other extra is copied into data as a string; Bundle.getString yields null for a
        // non-string value. E.g. extras {google.message_id: "m1", from: "x", title: "Hi"} give
        // {notificationId: "m1", data: {title: "Hi"}}.
        for (String key : bundle.keySet()) {
            if (key.equals("google.message_id")) {
                notification.putString("notificationId", bundle.getString(key));
            }
            else if (!key.equals("collapse_key") &&
                    !key.equals("from")  &&
                    !key.equals("google.sent_time") &&
                    !key.equals("google.ttl") &&
                    !key.equals("_fbSourceApplicationHasBeenSet") ) {
                data.putString(key, bundle.getString(key));
            }
        }

        notification.putMap("data", data);

        // The result has the shape {action, notification: {notificationId, data}}, sharing the
        // action and notification keys with the local form.
        WritableMap remoteNotification = Arguments.createMap();
        remoteNotification.putString("action", intent.getAction());
        remoteNotification.putMap("notification", notification);

        return remoteNotification;
    }

    @NonNull
    private WritableMap parseNotificationBundle(Bundle bundle) {
        return Arguments.makeNativeMap(bundle);
    }
}
