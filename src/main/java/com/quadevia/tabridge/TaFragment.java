/*
 * Fragment that hosts a React Native root view inside a given activity and passes that activity's
 * lifecycle, intents, keys, permissions and results on to React. The chained setters and
 * build(intent) must run before onCreate, which reads the component name and initial props to
 * create the TaReactFragmentDelegate that every later method uses. onCreate also registers a back
 * callback, a broadcast receiver and a React instance listener, and onDestroy removes the receiver
 * and listener. Calls from ActivityStarterModule reach the optional TaFragmentDelegate and answer
 * false when none is set.
 */
package com.quadevia.tabridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.quadevia.tabridge.broadcasts.TaReceiver;
import com.quadevia.tabridge.hacks.NativoReflection;
import com.quadevia.tabridge.listeners.ActivityStarterModuleListener;
import com.quadevia.tabridge.listeners.TaFragmentDelegate;
import com.quadevia.tabridge.modules.ActivityStarterModule;

import java.lang.ref.WeakReference;

public class TaFragment extends Fragment implements PermissionAwareActivity, ActivityStarterModuleListener {

    private static final String TAG = "TA_FRAGMENT";


    /**
     * Key of the React component to load. setComponentName replaces it, and onCreate throws if it
     * has been set to null.
     */
    private String componentName = "QuadeviaApplication";
    /**
     * Null until build(intent) runs. It then holds the merged props that are passed as launch
     * options and returned by getInitProps.
     */
    private Bundle initialProps;
    private PermissionListener mPermissionListener;
    private TaReactFragmentDelegate mReactDelegate;
    private final TaProps mProps;

    /**
     * Held weakly so the fragment does not keep the activity alive. Callers of get() must expect
     * null once the activity is collected.
     */
    private final WeakReference<Activity> mActivity;
    private TaReceiver taReceiver;
    private ActivityStarterModule module;
    private TaFragmentDelegate delegate;
    private ReactInstanceEventListener moduleListener;

    public TaFragment(Activity activity) {
        this.mProps = new TaProps(activity);
        this.mActivity = new WeakReference<>(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has already built the delegate, so loadApp starts the component, and its root
        // view becomes the fragment's view.
        getReactDelegate().loadApp();
        return getReactDelegate().getReactRootView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.componentName == null) {
            throw new IllegalStateException("Cannot loadApp if component name is null");
        }

        // The host is looked up by the appVersionName prop, so that key must already be in the
        // build or optional props at this point.
        this.mReactDelegate = new TaReactFragmentDelegate(this.mActivity.get(), getReactNativeHost(), this.componentName, this.initialProps);

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.d(TAG, "back button pressed");
                getReactDelegate().onBackPressed();
            }
        };

        // Using this fragment as the lifecycle owner means back presses reach React only while the
        // fragment is started, and the callback is dropped when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        NativoReflection.init(this.mActivity.get());
        registerReceiver();
        // Both methods call getReactNativeHost. If the activity is already gone it returns null,
        // and the resulting exception is caught and printed inside each method.
        registerModuleListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        NativoReflection.onResume();
        getReactDelegate().onHostResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        NativoReflection.onPause();
        getReactDelegate().onHostPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        try {
            ReactNativeHost host = getReactNativeHost();
            // The listener is removed only when the host already has an instance, so destroying
            // the fragment does not start a React instance just to detach it.
            if (host.hasInstance()) host.getReactInstanceManager().removeReactInstanceEventListener(this.moduleListener);
        } catch (Exception e) { e.printStackTrace(); }
        getReactDelegate().onHostDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        NativoReflection.onConfigurationChanged(newConfig);
        // The fragment's own resources are updated before the base call. The new configuration is
        // then broadcast under the action onConfigurationChanged, with the Configuration as the
        // extra newConfig.
        getResources().getConfiguration().updateFrom(newConfig);
        super.onConfigurationChanged(newConfig);

        Intent configChange = new Intent("onConfigurationChanged");
        configChange.putExtra("newConfig", newConfig);
        if (this.mActivity.get() != null) {
            this.mActivity.get().sendBroadcast(configChange);
        }
    }

    @Override
    public boolean isActionModeVisible() {
        // Each listener method forwards to the delegate and answers false when none is set.
        if (this.delegate != null) return this.delegate.isActionModeVisible();
        return false;
    }

    @Override
    public boolean handleClose() {
        if (this.delegate != null) return this.delegate.handleClose();
        return false;
    }

    @Override
    public boolean handleOpenUrl(String url) {
        if (this.delegate != null) return this.delegate.handleOpenUrl(url);
        return false;
    }

    @Override
    public boolean handleTrackAction(Bundle action) {
        if (this.delegate != null) return this.delegate.handleTrackAction(action);
        return false;
    }

    @Override
    public void onReload() {
        try {
            if (this.mActivity.get() != null) {
                // On the UI thread, the shared React instance is destroyed first and then the
                // delegate's recreate is called. Without a delegate, only the destroy happens.
                this.mActivity.get().runOnUiThread(() -> {
	                try {
	                    TaReactNative.destroy();
	                    if (this.delegate != null) this.delegate.recreate();
	                } catch (Exception e) { e.printStackTrace(); }
                });
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    protected ReactDelegate getReactDelegate() { return mReactDelegate; }

    protected ReactNativeHost getReactNativeHost() {
        if (this.mActivity.get() != null) {
            // Returns the TaReactNative host for the application, looked up by the appVersionName
            // prop, or null once the activity is collected.
            return TaReactNative.getInstance().getHost(this.mActivity.get().getApplication(), mProps.getVersionName());
        }
        return null;
    }

    private void registerModuleListener() {
        try {
            ReactInstanceManager instanceManager = getReactNativeHost().getReactInstanceManager();
            // The native module only exists once the React context is ready, so the listener is
            // attached from this callback, or at once when the shared context is already ready.
            this.moduleListener = context -> {
                try {
                    // Making this fragment the module's listener is what routes
                    // ActivityStarterModule calls to the handlers above.
                    this.module = context.getNativeModule(ActivityStarterModule.class);
                    if (this.module != null) this.module.setListener(this);
                } catch (Exception e) { e.printStackTrace(); }
            };
            instanceManager.addReactInstanceEventListener(this.moduleListener);
            if (instanceManager.getCurrentReactContext() != null) this.moduleListener.onReactContextInitialized(instanceManager.getCurrentReactContext());
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void registerReceiver() {
        try {
            // The receiver is created once per fragment and wired to the current React instance
            // manager, then registered on the activity with TaReceiver's filter.
            if (this.taReceiver == null) {
                this.taReceiver = new TaReceiver(getReactNativeHost().getReactInstanceManager());
            }
            if (this.mActivity.get() != null) {
                this.mActivity.get().registerReceiver(this.taReceiver, TaReceiver.getBroadcastFilter());
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void unregisterReceiver() {
        try {
            // Skipped when the activity is gone or no receiver was ever created.
            if (this.mActivity.get() != null && this.taReceiver != null) this.mActivity.get().unregisterReceiver(this.taReceiver);
        } catch (Exception e) { e.printStackTrace(); }
    }

    // Builder Section

    public TaFragment setBuildProps(Bundle buildProps) {
        // The props setters only store bundles in TaProps. They take effect when build or onCreate
        // reads them, so call them before build.
        this.mProps.setBuildProps(buildProps);
        return this;
    }

    public TaFragment setOptionalProps(Bundle optionalProps) {
        this.mProps.setOptionalProps(optionalProps);
        return this;
    }

    public TaFragment setComponentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public TaFragment setDelegate(TaFragmentDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public TaFragment build(Intent intent) {
        // Merges build, optional and device props with a url taken from the intent. The result
        // becomes the React launch options, so this must run before onCreate.
        initialProps = mProps.getPropsFromIntent(intent);
        return this;
    }

    // Handlers Section

    public void keyDown(int keyCode, KeyEvent event) {
        // Key events reach React as package-scoped broadcasts that carry the bundle built by
        // TaKeyUtils.
        TaKeyUtils.sendKeysEvent(this.mActivity.get(), "com.tecnaviaapplication.onkeyboardpress.down", event);
    }

    public void keyUp(int keyCode, KeyEvent event) {
        TaKeyUtils.sendKeysEvent(this.mActivity.get(), "com.tecnaviaapplication.onkeyboardpress.up", event);
    }

    public void handleNewIntent(Intent intent) {
        Log.d(TAG, "new intent received");
        try {
            // Only intents that TaProps recognises as carrying a link or route are broadcast to
            // this package, with the merged props as the extra data. The raw intent is then passed
            // to the React instance manager in every case.
            if (mProps.intentNotEmpty(intent)) {
                Bundle initialProps = mProps.getPropsFromIntent(intent);
                Log.d(TAG, "new intent received props: " + initialProps.toString());
                Intent newIntent = new Intent();
                newIntent.setAction("com.tecnaviaapplication.newsmemory.onnewintent");
                newIntent.putExtra("data", initialProps);
                newIntent.setPackage(this.mActivity.get().getPackageName());
                this.mActivity.get().sendBroadcast(newIntent);
            }
        } catch (Exception e) { e.printStackTrace(); }

        try {
            mReactDelegate.getReactInstanceManager().onNewIntent(intent);
        } catch (Exception e) {e.printStackTrace(); }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReactDelegate.onActivityResult(requestCode, resultCode, data, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener stays in place until it returns true for a result, so it can see several
        // permission responses.
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            this.mPermissionListener = null;
        }
    }

    // PermissionAwareActivity
    @Override
    public int checkPermission(@NonNull String permission, int pid, int uid) {
        return this.mActivity.get().checkPermission(permission, pid, uid);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public int checkSelfPermission(@NonNull String permission) {
        return this.mActivity.get().checkSelfPermission(permission);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(@NonNull String[] permissions, int requestCode, PermissionListener listener) {
        this.mPermissionListener = listener;
        // This calls Fragment's two-argument requestPermissions, so the result comes back through
        // onRequestPermissionsResult above.
        this.requestPermissions(permissions, requestCode);
    }

    @Override
    public Bundle getInitProps() { return initialProps; }
}
