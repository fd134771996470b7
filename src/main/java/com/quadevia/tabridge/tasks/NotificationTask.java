/*
 * Builds and posts one Android notification from a Bundle on a background thread, then settles the
 * optional promise. doInBackground takes the first ReactContext and fills a NotificationCompat
 * builder from the bundle keys body, data, sound, subtitle and title. It then attaches the
 * launcher bitmap and a tap intent, and posts the notification under the hash of message_id. The
 * helpers resolve resources by name in the app's own package: icons from mipmap and then drawable,
 * and sounds as a verbatim URI, the system default or a raw resource. When a promise is given,
 * each path out of doInBackground resolves or rejects it once.
 */
package com.quadevia.tabridge.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.quadevia.tabridge.R;

public class NotificationTask extends AsyncTask<ReactContext,Void,Void> {

    private static final String TAG = "NotificationTask";

    /**
     * Source of every notification value; the whole bundle is also copied into the tap intent as
     * extras.
     */
    private final Bundle notification;
    private final NotificationManager notificationManager;
    /**
     * May be null, so each resolve or reject call checks it first.
     */
    private final Promise promise;

    public NotificationTask(NotificationManager notificationManager, Bundle notification, Promise promise){
        this.promise=promise;
        this.notification = notification;
        this.notificationManager = notificationManager;
    }

    @Override
    protected Void doInBackground(ReactContext... reactContexts) {

        try {
            // Only the first context is used; an empty argument array throws here, and the outer
            // catch rejects.
            ReactContext reactContext = reactContexts[0];

            if (reactContext == null) {
                if(this.promise!=null) this.promise.reject("notification/display_notification_error", "Could not find main activity class");
                return null;
            }

            String id = this.notification.getString("message_id");
            Log.d(TAG, "ID: "+id);

            NotificationCompat.Builder builder = null;

            try {
                String channelId = this.notification.getString("channelId");
                // The builder stays null only if this constructor throws; a missing channelId is
                // passed on as null.
                builder = new NotificationCompat.Builder(reactContext,channelId);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (builder == null) {
                if(this.promise!=null) this.promise.reject("notification/display_notification_error", "Could not find notification builder");
                return null;
            }

            if (this.notification.containsKey("body")) builder.setContentText(this.notification.getString("body"));
            // Replaces the builder's extras with the data sub-bundle, so that payload travels
            // inside the notification.
            if (this.notification.containsKey("data")) builder.setExtras(this.notification.getBundle("data"));

            if (this.notification.containsKey("sound")) builder.setSound(getSound(reactContext, this.notification.getString("sound")));
            if (this.notification.containsKey("subtitle")) builder.setSubText(this.notification.getString("subtitle"));
            if (this.notification.containsKey("title")) builder.setContentTitle(this.notification.getString("title"));

            // The name is looked up as a mipmap first and then as a drawable; a null bitmap leaves
            // the large icon unset.
            Bitmap largeIcon = getBitmap(reactContext, "ic_launcher");
            if (largeIcon != null) builder.setLargeIcon(largeIcon);

            // If the activity class cannot be found, only the tap action is dropped and the
            // notification is still posted.
            try {
                builder.setContentIntent(createIntent(reactContext, this.notification, id));

            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }

            builder.setSmallIcon(R.drawable.icon_push).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setAutoCancel(true);
            Notification notificationBuilt = builder.build();

            // Using the hash of message_id as the notification id means a later notification with
            // the same message_id replaces the earlier one; a missing message_id throws here and
            // the outer catch rejects.
            notificationManager.notify(id.hashCode(), notificationBuilt);

          if(this.promise!=null) this.promise.resolve(null);

        } catch (Exception ex) {
            Log.e(TAG, "Failed to send notification", ex);
          if(this.promise!=null) this.promise.reject("notification/display_notification_error", "Could not send notification", ex);
        }
     return null;
    }

    private PendingIntent createIntent(Context context, Bundle bundle, String id) throws ClassNotFoundException {
        Intent intent;

        Class activity = Class.forName("com.tecnaviaapplication.SplashActivity");

        intent = new Intent(context,activity);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK clears
        // any existing task so the activity opens fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtras(bundle);

        // From API 23 the pending intent is immutable; UPDATE_CURRENT lets a repeated id overwrite
        // the extras of the pending intent already held for that request code.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code matches the notification id, so each message_id keeps its own pending
        // intent.
        return PendingIntent.getActivity(context, id.hashCode(), intent, flags);
    }

    private Bitmap getBitmap(ReactContext context, String icon) {
        int iconId = this.getIcon(context, icon);
        return BitmapFactory.decodeResource(context.getResources(), iconId);
    }

    private int getIcon(ReactContext context, String resource) {
        int icon = this.getResourceId(context, "mipmap", resource);
        // Returns 0 when the name exists as neither a mipmap nor a drawable.
        if (icon == 0) icon = this.getResourceId(context, "drawable", resource);
        return icon;
    }

    private int getResourceId(Context context, String type, String resource) {
        // getIdentifier returns 0 when the app's package has no resource of that type and name.
        return context.getResources().getIdentifier(resource, type, context.getPackageName());
    }

    private Uri getSound(Context context, String resource) {
        int soundResourceId;

        if (resource == null) return null;

        // Any value containing a scheme separator, such as a content or file URI, is used
        // verbatim.
        if (resource.contains("://")) {
            return Uri.parse(resource);

        } else if (resource.equalsIgnoreCase("default")) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        } else {
            soundResourceId = this.getResourceId(context, "raw", resource);

            // Only a name with a dot is retried; one without is used as it is. If nothing is found,
            // the URI ends in id 0.
            if (soundResourceId == 0 && resource.contains(".")) {
                // In case it was passed unnecessarily with the file extension, we remove it and try again.
                soundResourceId = this.getResourceId(context, "raw", resource.substring(0, resource.lastIndexOf('.')));
            }

            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundResourceId);
        }
    }
}
