/*
 * Runs ActivityStarterModule and TaUtilsModule through TestApp.call on a SplashActivity launched
 * fresh before each test, covering the props given to JS, device queries steered through
 * Robolectric shadows, the activity delegate, restarting with a saved bundle, drawable and asset
 * access, and UI blocks that find views by React tag. Calls that reach views only queue UI blocks,
 * so their results are awaited after TestApp.runUiBlocks.
 */
package com.quadevia.tabridge;

import static com.quadevia.tabridge.TestApp.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.display.DisplayManagerGlobal;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.UIManagerModule;
import com.quadevia.tabridge.modules.ActivityStarterModule;
import com.quadevia.utils.TaUtilsModule;
import com.tecnaviaapplication.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** ActivityStarter and TaUtils, called as JS calls them, on the running app. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStarterTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<SplashActivity> app;
    private ActivityStarterModule module;

    @Before
    public void start() {
        // Each test starts with a newly launched app, and the module is fetched from its React
        // context rather than created, so it is the instance JS would call.
        app = TestApp.launch(TestApp.launcherIntent());
        module = TestApp.reactContext().getNativeModule(ActivityStarterModule.class);
    }

    @Test
    public void withoutListener() {
        // Clearing the listener shows which results depend on it: the build values still arrive,
        // densityDPI does not, and a restart is refused.
        module.setListener(null);
        ReadableMap props = (ReadableMap) call(module::initializeGlobals).value;
        assertEquals("localhost", props.getString("machine"));
        assertEquals("app.example.com", props.getString("universalLinks"));
        assertFalse(props.hasKey("densityDPI"));
        assertNotNull(call(module::restartReactContext).error);
    }

    @Test
    public void deviceQueries() {
        // Under Robolectric's default manufacturer isKindle rejects; with the manufacturer set by
        // ShadowBuild it resolves with a message instead of a boolean.
        assertNotNull(call(module::isKindle).error);
        ShadowBuild.setManufacturer("Amazon");
        assertEquals("Is kindle", call(module::isKindle).value);

        Application context = RuntimeEnvironment.getApplication();
        // ACCELEROMETER_ROTATION 1 means auto-rotate is on, so the orientation is reported
        // unlocked; it reads portrait from the default configuration.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ReadableMap orientation = (ReadableMap) call(module::isOrientationLocked).value;
        assertFalse(orientation.getBoolean("locked"));
        assertEquals("PORTRAIT", orientation.getString("orientation"));
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Turning auto-rotate off locks the orientation, and the +land qualifier switches the
        // configuration so it now reads landscape.
        RuntimeEnvironment.setQualifiers("+land");
        orientation = (ReadableMap) call(module::isOrientationLocked).value;
        assertTrue(orientation.getBoolean("locked"));
        assertEquals("LANDSCAPE", orientation.getString("orientation"));

        TaUtilsModule utils = TestApp.reactContext().getNativeModule(TaUtilsModule.class);
        // A refresh rate of exactly 10 is reported as e-ink, 10.5 is not, and with display 0
        // removed the query rejects.
        setRefreshRate(10);
        assertEquals(true, call(utils::isEInk).value);
        setRefreshRate(10.5f);
        assertEquals(false, call(utils::isEInk).value);
        ShadowDisplayManager.removeDisplay(0);
        assertNotNull(call(utils::isEInk).error);
    }

    @Test
    public void actionModeAndHandlersReachTheDelegate() {
        SplashActivity activity = app.get();
        // A floating action mode started on the decor view is reported by isActionModeVisible
        // until finish ends it.
        ActionMode mode = activity.getWindow().getDecorView().startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        }, ActionMode.TYPE_FLOATING);
        assertTrue(((ReadableMap) call(module::isActionModeVisible).value).getBoolean("result"));
        mode.finish();
        assertFalse(((ReadableMap) call(module::isActionModeVisible).value).getBoolean("result"));

        // willOpenURL and onTrackAction both resolve false without finishing the activity; onClose
        // resolves true and finishes it, matching handleClose in SplashActivity.
        assertEquals(false, call(promise -> module.willOpenURL("https://app.example.com/a", promise)).value);
        assertEquals(false, call(promise -> module.onTrackAction(Arguments.createMap(), promise)).value);
        assertFalse(activity.isFinishing());
        assertEquals(true, call(module::onClose).value);
        assertTrue(activity.isFinishing());

        // Opened again while the React context lives: the module now reaches the new activity.
        app.pause().stop().destroy();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, TestApp.launcherIntent()).setup().get();
        assertEquals(true, call(module::onClose).value);
        assertTrue(again.isFinishing());
    }

    @Test
    public void restartLoadsTheSavedBundleOfThisAppVersion() throws Exception {
        // The saved version, 1.0, equals the app's version name in BuildConfig; a host of another
        // version ignores the bundle, as bundleOfNextHost("2.0") shows below.
        String bundle = folder.newFile("main.jsbundle").getPath();
        call(promise -> module.saveBundleName(bundle, "1.0", promise));
        ReadableMap saved = (ReadableMap) call(module::getBundleName).value;
        assertEquals(bundle, saved.getString("bundleName"));
        assertEquals("1.0", saved.getString("bundleAppVersion"));

        SplashActivity before = app.get();
        // restartReactContext resolves, and the wait ends once the controller returns a different
        // activity instance.
        assertNotNull(call(module::restartReactContext).value);
        try {
            TestApp.waitFor(() -> app.get() != before);
        } catch (NullPointerException e) {
            // Robolectric's recreate asks for window focus before the paused Choreographer has laid
            // out the new window; the new activity is resumed by then.
        }
        // runApplication runs once at launch and once more after the restart, so two calls mean
        // the new context has started the app from the saved file.
        TestApp.waitFor(() -> TestApp.jsCalls("AppRegistry.runApplication").size() == 2);
        assertTrue(TestApp.log("JS").contains("load script from file " + bundle));
        assertTrue(before.isDestroyed());

        // A host built for version 2.0 uses the default bundle, and afterwards the saved bundle
        // name reads as empty.
        assertEquals("Use default bundle", bundleOfNextHost("2.0"));
        assertEquals("", TaReactNative.getBundleName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void missingBundleFileFallsBackToTheDefault() {
        // The right version is not enough: a saved path with no file behind it also gives the
        // default bundle.
        call(promise -> module.saveBundleName(new File(folder.getRoot(), "gone.jsbundle").getPath(), "1.0", promise));
        assertEquals("Use default bundle", bundleOfNextHost("1.0"));
    }

    /** What TaReactNative logs of the bundle it chooses for a new host of that app version. */
    private static String bundleOfNextHost(String versionName) {
        // TaReactNative is destroyed before getInstance so the host asked for is a new one; the
        // helper returns the last line logged under TA_RN_LOADER.
        TaReactNative.destroy();
        TaReactNative.getInstance().getHost(RuntimeEnvironment.getApplication(), versionName).getReactInstanceManager();
        List<String> loader = TestApp.log("TA_RN_LOADER");
        return loader.get(loader.size() - 1);
    }

    @Test
    public void base64OfADrawableAndAssetsCopiedOnce() throws Exception {
        // The drawable comes back as Base64 image data; decoding it gives a bitmap 24 pixels wide,
        // and an unknown drawable name rejects.
        String png = (String) call(promise -> module.getBase64FromRes("icon_push", promise)).value;
        byte[] bytes = Base64.decode(png, Base64.DEFAULT);
        assertEquals(24, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        assertNotNull(call(promise -> module.getBase64FromRes("no_such_drawable", promise)).error);

        File destination = folder.newFolder();
        assertEquals("done", call(promise -> module.assetsCopy("packages.txt", destination.getPath(), promise)).value);
        File copy = new File(destination, "packages.txt");
        assertTrue(new String(Files.readAllBytes(copy.toPath())).contains("com.quadevia.utils.TaUtilsPackage"));
        Files.write(copy.toPath(), "changed".getBytes());
        // A second copy onto an existing file leaves it alone, so the edited text survives.
        call(promise -> module.assetsCopy("packages.txt", destination.getPath(), promise));
        assertEquals("changed", new String(Files.readAllBytes(copy.toPath())));

        // A folder asset is copied with its contents, keeping the images subfolder under the
        // destination.
        call(promise -> module.assetsCopy("images", destination.getPath(), promise));
        assertTrue(new File(destination, "images/clock_font.png").length() > 0);
        assertNotNull(call(promise -> module.assetsCopy("missing", destination.getPath(), promise)).error);
        assertFalse(new File(destination, "missing").exists());
    }

    @Test
    public void uiBlocksReachTheViewWithTheTag() {
        SplashActivity activity = app.get();
        ReactRootView root = (ReactRootView) TestApp.fragment(activity).getView();
        int tag = root.getRootViewTag();
        List<Integer> touches = new ArrayList<>();
        // The listener records each action and, through && false, returns false so the root still
        // handles the touch.
        root.setOnTouchListener((view, event) -> touches.add(event.getAction()) && false);

        // A view that is not a ViewGroup, under a parent that records what the touch listener asks.
        boolean[] disallowed = new boolean[1];
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        View plain = new View(activity);
        parent.addView(plain);
        // The UI block registers the plain View under tag 999, so later blocks can look it up by
        // that tag like a React view.
        TestApp.reactContext().getNativeModule(UIManagerModule.class).addUIBlock(views -> views.addRootView(999, plain));

        // Every call here only queues a UI block; none settles until runUiBlocks executes them in
        // order.
        TestApp.Result tap = call(promise -> module.dispatchTap(tag, 5, 5, promise));
        TestApp.Result unknownTap = call(promise -> module.dispatchTap(12345, 5, 5, promise));
        // descendantFocusability needs a ViewGroup while the focus flags apply to any View; the
        // root accepts all three and resolves an empty map.
        TestApp.Result props = call(promise -> module.setCustomNativeProps(JavaOnlyMap.of("tag", tag,
                "descendantFocusability", "blockDescendants", "focusable", true, "focusableInTouchMode", true), promise));
        // On a plain View the call still resolves, reporting the prop it could not set under that
        // prop's own key.
        TestApp.Result notAGroup = call(promise -> module.setCustomNativeProps(JavaOnlyMap.of("tag", 999, "descendantFocusability", "afterDescendants"), promise));
        TestApp.Result noMap = call(promise -> module.setCustomNativeProps(null, promise));
        TestApp.Result noTag = call(promise -> module.setCustomNativeProps(JavaOnlyMap.of("focusable", true), promise));
        TestApp.Result textTag = call(promise -> module.setCustomNativeProps(JavaOnlyMap.of("tag", "11"), promise));
        TestApp.Result unknownView = call(promise -> module.setCustomNativeProps(JavaOnlyMap.of("tag", 12345), promise));
        // disallowInterceptTouchEvent true installs a touch listener on the plain view that asks
        // its parent not to intercept.
        TestApp.Result touch = call(promise -> module.setCustomOnTouch(JavaOnlyMap.of("tag", 999, "disallowInterceptTouchEvent", true), promise));
        TestApp.runUiBlocks();

        assertEquals("dispatched", tap.await().value);
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), touches);
        assertNotNull(unknownTap.await().error);

        assertFalse(((ReadableMap) props.await().value).keySetIterator().hasNextKey());
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, root.getDescendantFocusability());
        assertTrue(root.isFocusable() && root.isFocusableInTouchMode());
        assertEquals("view is not a view group", ((ReadableMap) notAGroup.await().value).getString("descendantFocusability"));
        assertEquals("missing map", message(noMap));
        assertEquals("missing tag id", message(noTag));
        assertEquals("tag id must be integer", message(textTag));
        assertNotNull(unknownView.await().error);

        assertNotNull(touch.await().value);
        // The listener does not consume the touch and a plain View is not clickable, so dispatch
        // returns false, yet the parent has been asked not to intercept.
        assertFalse(plain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(disallowed[0]);
    }

    /** The display's rate, as a panel reports it: each call of getDefaultDisplay reads it anew. */
    private static void setRefreshRate(float rate) {
        // Display 0's info is edited and handed to changeDisplay on the shadow of
        // DisplayManagerGlobal, which stores it for that display.
        DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
        info.refreshRateOverride = rate;
        ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, info));
    }

    private static String message(TestApp.Result result) {
        return ((ReadableMap) result.await().error).getString("message");
    }
}
