/*
 * Calls NotificationsModule methods through promises, as JS would, on a launched app, and reads
 * the results back from the shadow NotificationManager and PendingIntent. One test covers
 * channels: the texts the promise resolves with, the stored channel settings, and rejection of bad
 * input. The other shows a notification and follows its tap intent into a second launch. It then
 * checks what getInitialNotification returns for that intent, for a push-style intent and for an
 * empty one.
 */
package com.quadevia.tabridge;

import static com.quadevia.tabridge.TestApp.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.quadevia.tabridge.modules.NotificationsModule;
import com.tecnaviaapplication.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notifications, called as JS calls them, on the running app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void channelsAreCreatedOnce() {
        TestApp.launch(TestApp.launcherIntent());
        NotificationsModule module = TestApp.reactContext().getNativeModule(NotificationsModule.class);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        JavaOnlyMap news = JavaOnlyMap.of("id", "news", "name", "News", "description", "Latest", "importance", NotificationManager.IMPORTANCE_LOW);
        // A new id resolves with "created: " and the id. Repeating it still resolves, not rejects,
        // with "already exists".
        assertEquals("created: news", call(promise -> module.createChannel(news, promise)).value);
        assertEquals("news already exists", call(promise -> module.createChannel(news, promise)).value);
        assertEquals("Latest", manager.getNotificationChannel("news").getDescription());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("news").getImportance());
        // The news channel vibrates and the quiet one does not. The two differ in importance and
        // in description, which is empty for quiet.
        assertTrue(manager.getNotificationChannel("news").shouldVibrate());
        call(promise -> module.createChannel(JavaOnlyMap.of("id", "quiet", "name", "Quiet", "description", "", "importance", NotificationManager.IMPORTANCE_MIN), promise));
        assertFalse(manager.getNotificationChannel("quiet").shouldVibrate());

        // Both a null map and a map with no id are rejected.
        assertNotNull(call(promise -> module.createChannel(null, promise)).error);
        assertNotNull(call(promise -> module.createChannel(JavaOnlyMap.of("name", "News"), promise)).error);
    }

    @Test
    public void displayedNotificationOpensTheAppWithTheMessage() {
        TestApp.launch(TestApp.launcherIntent());
        NotificationsModule module = TestApp.reactContext().getNativeModule(NotificationsModule.class);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // "chime" is no raw resource and has no extension.
        JavaOnlyMap message = JavaOnlyMap.of("message_id", "m1", "notificationId", "n1", "channelId", "news", "title", "Title",
                "body", "Body", "subtitle", "Sub", "sound", "chime", "data", JavaOnlyMap.of("story", "42"));
        // Unlike the channel calls, this call is awaited, so its promise may settle after it
        // returns.
        assertTrue(call(promise -> module.displayNotification(message, promise)).await().error == null);
        // The notification id is the hash of message_id, which is why removeDeliveredNotification
        // takes m1 below.
        Notification notification = shadowOf(manager).getNotification("m1".hashCode());
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Sub", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        // The entries of data are copied into the notification's extras.
        assertEquals("42", notification.extras.getString("story"));
        // The small icon is the icon_push drawable, and a sound that is no resource does not stop
        // the notification from showing.
        assertEquals(R.drawable.icon_push, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());

        // The content intent's saved Intent targets SplashActivity, so a tap starts the app.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // A message with only a channel id is rejected.
        assertNotNull(call(promise -> module.displayNotification(JavaOnlyMap.of("channelId", "news"), promise)).await().error);
        call(promise -> module.removeDeliveredNotification("m1", promise));
        assertNull(shadowOf(manager).getNotification("m1".hashCode()));

        // The tap starts the app; JS asks for the notification that launched it.
        SplashActivity activity = TestApp.launch(tap).get();
        NotificationsModule restarted = TestApp.reactContext().getNativeModule(NotificationsModule.class);
        ReadableMap local = (ReadableMap) call(restarted::getInitialNotification).value;
        // A local notification comes back under notification, with the notificationId and data it
        // was shown with.
        assertEquals("n1", local.getMap("notification").getString("notificationId"));
        assertEquals("42", local.getMap("notification").getMap("data").getString("story"));

        // An intent with google.message_id counts as a remote push. The action comes from the
        // intent, google.message_id becomes notificationId, and the other extras form data, except
        // from.
        activity.setIntent(new Intent("push").putExtra("google.message_id", "g1").putExtra("from", "sender").putExtra("story", "7"));
        ReadableMap remote = (ReadableMap) call(restarted::getInitialNotification).value;
        assertEquals("push", remote.getString("action"));
        assertEquals("g1", remote.getMap("notification").getString("notificationId"));
        assertEquals("7", remote.getMap("notification").getMap("data").getString("story"));
        assertFalse(remote.getMap("notification").getMap("data").hasKey("from"));

        // An intent with no notification extras gives null.
        activity.setIntent(new Intent());
        assertNull(call(restarted::getInitialNotification).value);
    }
}
