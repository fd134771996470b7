/*
 * ReactDelegate subclass that keeps the activity so it can build its own root view.
 */
package com.quadevia.tabridge;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.quadevia.tabridge.utils.TaReflection;

public class TaReactFragmentDelegate extends ReactDelegate {

    private Activity mActivity;

    public TaReactFragmentDelegate(Activity activity, ReactNativeHost reactNativeHost, String appKey, Bundle launchOptions) {
        super(activity, reactNativeHost, appKey, launchOptions);
        this.mActivity = activity;
    }

    @Override
    protected @Nullable ReactRootView createRootView() {
        // The root view comes from passing a gesture-handler root view class name and the activity
        // to TaReflection.initRootView. The result is the view that loadApp renders into.
        return TaReflection.initRootView("com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView", this.mActivity);
    }

}
