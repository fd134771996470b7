/*
 * Applies focus settings from a JavaScript map to one native view and reports the outcome through
 * a promise. As a UIBlock, execute receives the view hierarchy manager, and resolveTaggedView
 * finds the view by the map's tag or rejects the promise. Each of the three setters then applies
 * its key if present and records any failure message under that key in the shared error map. The
 * promise is resolved with that map, so an empty map means nothing failed, even when no key was
 * given.
 */
package com.quadevia.tabridge.hacks;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;

public class CustomNativeProps implements UIBlock {

    private static final String KEY_DESCENDANT_FOCUSABILITY = "descendantFocusability";
    private static final String KEY_FOCUSABLE_IN_TOUCH_MODE = "focusableInTouchMode";
    private static final String KEY_FOCUSABLE = "focusable";

    private static final String VALUE_AFTER_DESCENDANTS = "afterDescendants";
    private static final String VALUE_BEFORE_DESCENDANTS = "beforeDescendants";
    private static final String VALUE_BLOCK_DESCENDANTS = "blockDescendants";

    private final Promise promise;
    private final ReadableMap map;
    /**
     * Collects per-key failure messages; filled only by the setters and returned as the resolve
     * value.
     */
    private final WritableMap error;


    public CustomNativeProps(ReadableMap map, Promise promise) {
        this.map = map;
        this.promise = promise;
        error = Arguments.createMap();
    }


    /**
     * Records the failure under the caller's key so the result shows which property could not be
     * applied.
     */
    private boolean checkingViewInstance(View view, String key) {
        //we can have also other instances that extend this type.. but for the moment it enough
        if (!(view instanceof ViewGroup)) {
            error.putString(key, "view is not a view group");
            return false;
        }
        return true;
    }

    private void setDescendantFocusability(View view) {
        try {
            if (map.hasKey(KEY_DESCENDANT_FOCUSABILITY) && checkingViewInstance(view, KEY_DESCENDANT_FOCUSABILITY)) {
                String focusability = map.getString(KEY_DESCENDANT_FOCUSABILITY);
                // A value other than the three known names changes nothing and records no error.
                if (VALUE_AFTER_DESCENDANTS.equals(focusability)) {
                    ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                } else if (VALUE_BEFORE_DESCENDANTS.equals(focusability)) {
                    ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                } else if (VALUE_BLOCK_DESCENDANTS.equals(focusability)) {
                    ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.putString(KEY_DESCENDANT_FOCUSABILITY, e.getMessage());
        }
    }

    private void setFocusableInTouchMode(View view) {
        try {
            if (map.hasKey(KEY_FOCUSABLE_IN_TOUCH_MODE)) {
                view.setFocusableInTouchMode(map.getBoolean(KEY_FOCUSABLE_IN_TOUCH_MODE));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.putString(KEY_FOCUSABLE_IN_TOUCH_MODE, e.getMessage());
        }
    }

    private void setFocusable(View view) {
        try {
            if (map.hasKey(KEY_FOCUSABLE)) {
                view.setFocusable(map.getBoolean(KEY_FOCUSABLE));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.putString(KEY_FOCUSABLE, e.getMessage());
        }
    }

    @Override
    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        View view = resolveTaggedView(map, promise, nativeViewHierarchyManager);
        // On null the promise has already been rejected, so returning here avoids settling it
        // twice.
        if (view == null) {
            return;
        }
        // Order matters because Android links the two flags: enabling focusableInTouchMode also
        // makes the view focusable, and disabling focusable also clears focusableInTouchMode, so
        // with focusableInTouchMode true and focusable false the view ends with both off.
        setDescendantFocusability(view);
        setFocusableInTouchMode(view);
        setFocusable(view);
        promise.resolve(error); //resolve with error map
    }

    /**
     * Returns the view that the map's "tag" names, or rejects the promise and returns null.
     */
    static View resolveTaggedView(ReadableMap map, Promise promise, NativeViewHierarchyManager nativeViewHierarchyManager) {

        if (map == null) {
            promise.reject(new Throwable("missing map"));
            return null;
        }

        if (!map.hasKey("tag")) {
            promise.reject(new Throwable("missing tag id"));
            return null;
        }

        if (map.getType("tag") != ReadableType.Number) {
            promise.reject(new Throwable("tag id must be integer"));
            return null;
        }

        int tag = map.getInt("tag");
        try {
            View view = nativeViewHierarchyManager.resolveView(tag);
            // A null lookup rejects here but still returns null, which callers use to stop.
            if (view == null) {
                promise.reject(new Throwable("view not found"));
            }
            return view;

        } catch (IllegalViewOperationException ex) {
            // A lookup that throws rejects with that exception instead of a generic message.
            promise.reject(ex);
            return null;
        }

    }
}
