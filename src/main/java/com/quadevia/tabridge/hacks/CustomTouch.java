package com.quadevia.tabridge.hacks;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;

/**
 * UIBlock that sets whether the view's parent may intercept its touches, for example so that a
 * scrolling parent does not take a gesture from the view. It checks the map as CustomNativeProps
 * does.
 */
public class CustomTouch implements UIBlock {

    private static final String KEY_DISALLOW_INTERCEPT_TOUCH_EVENT = "disallowInterceptTouchEvent";

    private final Promise promise;
    private final ReadableMap map;

    public CustomTouch(ReadableMap map, Promise promise) {
        this.map = map;
        this.promise = promise;
    }

    @Override
    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        View view = CustomNativeProps.resolveTaggedView(map, promise, nativeViewHierarchyManager);
        if (view == null) {
            return;
        }
        // A missing key counts as false, which lets the parent intercept again.
        final boolean disallowIntercept = map.hasKey(KEY_DISALLOW_INTERCEPT_TOUCH_EVENT) && map.getBoolean(KEY_DISALLOW_INTERCEPT_TOUCH_EVENT);
        // The listener does not consume the event, so the view still handles its own touches.
        view.setOnTouchListener((touched, event) -> {
            // Asked on every event, since a ViewGroup clears this flag when a gesture starts or
            // ends. Setting the listener replaces any earlier one on the view.
            touched.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
            return false;
        });
        // Resolves with an empty map once the listener is set, without waiting for a touch.
        promise.resolve(Arguments.createMap());
    }
}
