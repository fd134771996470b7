/*
 * Packs the fields of a KeyEvent into a Bundle and broadcasts it to the app's own package under
 * the given action.
 */
package com.quadevia.tabridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class TaKeyUtils {

    public static void sendKeysEvent(Activity activity, String action, KeyEvent event) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setPackage(activity.getPackageName());
            intent.putExtra("data", getKeysBundle(event));
            activity.sendBroadcast(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private static Bundle getKeysBundle(KeyEvent event) {
        Bundle body = new Bundle();
        try {
            // The label is read in its own try, so a failure leaves only that key out while the
            // other fields are still sent.
            body.putString("label", String.valueOf(event.getDisplayLabel()));
        } catch (Exception ignored) { }
        body.putString("number", String.valueOf(event.getNumber()));
        body.putString("characters", event.getCharacters());
        body.putDouble("downTime", event.getDownTime());
        body.putDouble("eventTime", event.getEventTime());
        body.putInt("keyCode", event.getKeyCode());
        body.putInt("unicodeChar", event.getUnicodeChar());
        body.putInt("repeatCount", event.getRepeatCount());
        return body;
    }
}
