/*
 * Forwards three app-wide broadcast actions to JavaScript as device events, turning the intent's
 * "data" bundle extra into the event map. An instance is registered with getBroadcastFilter;
 * onReceive picks the event by action, the send methods convert the bundle, and sendEvent emits
 * through the React context that is current at that moment.
 */
package com.quadevia.tabridge.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class TaReceiver extends BroadcastReceiver {

    public static final String BUNDLE_EXTRA = "data";

    //events
    public static final String BROADCAST_ON_NEW_INTENT = "com.tecnaviaapplication.newsmemory.onnewintent";
    public static final String BROADCAST_ON_KEY_PRESS_DOWN = "com.tecnaviaapplication.onkeyboardpress.down";
    public static final String BROADCAST_ON_KEY_PRESS_UP = "com.tecnaviaapplication.onkeyboardpress.up";
    /**
     * Events go to whichever React context this manager holds when each broadcast arrives, not the
     * one present at construction.
     */
    private ReactInstanceManager instanceManager;

    /**
     * Covers exactly the three actions onReceive handles; other actions never reach it through
     * this filter.
     */
    public static IntentFilter getBroadcastFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ON_NEW_INTENT);
        filter.addAction(BROADCAST_ON_KEY_PRESS_DOWN);
        filter.addAction(BROADCAST_ON_KEY_PRESS_UP);
        return filter;
    }

    public TaReceiver(ReactInstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action or one not in the switch is ignored without emitting anything.
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case BROADCAST_ON_NEW_INTENT:
                    sendOnNewIntent(intent.getBundleExtra(BUNDLE_EXTRA));
                    break;
                case BROADCAST_ON_KEY_PRESS_DOWN:
                    sendOnKeyPressDown(intent.getBundleExtra(BUNDLE_EXTRA));
                    break;
                case BROADCAST_ON_KEY_PRESS_UP:
                    sendOnKeyPressUp(intent.getBundleExtra(BUNDLE_EXTRA));
                    break;
            }
        }
    }

    public void sendOnKeyPressDown(Bundle data) {
        WritableMap map;
        try {
            // A NullPointerException during conversion becomes an empty map, so onKeyDown still
            // fires with no fields; the other two send methods do the same.
            map = Arguments.fromBundle(data);
        } catch (NullPointerException ignored) {
            map = Arguments.createMap();
        }
        sendEvent(instanceManager, "onKeyDown", map);
    }

    public void sendOnKeyPressUp(Bundle data) {
        WritableMap map;
        try {
            map = Arguments.fromBundle(data);
        } catch (NullPointerException ignored) {
            map = Arguments.createMap();
        }
        sendEvent(instanceManager, "onKeyUp", map);
    }

    public void sendOnNewIntent(Bundle data) {
        WritableMap map;
        try {
            map = Arguments.fromBundle(data);
        } catch (NullPointerException ignored) {
            map = Arguments.createMap();
        }
        sendEvent(instanceManager, "onNewIntent", map);
    }

    /**
     * Emits only when the manager and a current React context exist; a broadcast arriving before
     * the context is ready, or after it is gone, is dropped, and any exception from emitting is
     * printed rather than thrown.
     */
    private void sendEvent(ReactInstanceManager instanceManager, String eventName, WritableMap map) {
        try {
            if (instanceManager != null && instanceManager.getCurrentReactContext() != null) {
                if (map == null) {
                    map = Arguments.createMap();
                }
                instanceManager.getCurrentReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
