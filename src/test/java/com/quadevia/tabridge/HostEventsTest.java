/*
 * Drives host events through SplashActivity and its fragment as Android would deliver them. It
 * then checks what reached JS, using the logged RCTDeviceEventEmitter.emit calls and the
 * broadcasts the application sent. Each test that launches the app starts from TestApp.launch,
 * which replaces the shared React host. The other tests build a TaActivity subclass, a TaProps or
 * a ReactNativeHost directly. The package test also destroys the host an earlier launch left, so
 * it needs no launch of its own.
 */
package com.quadevia.tabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.quadevia.utils.TaUtilsPackage;
import com.tecnaviaapplication.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Host events, driven through SplashActivity as Android drives them. */
@RunWith(RobolectricTestRunner.class)
public class HostEventsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newIntentsAndKeysReachJs() {
        ActivityController<SplashActivity> app = TestApp.launch(TestApp.launcherIntent());
        // A view link on the host that the build props name as the universal link. Its URL goes to
        // JS as given.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example.com/news/1")));
        app.newIntent(new Intent().putExtra("path", "news").putExtra("id", "5").putExtra("q", "a b&c=d"));
        app.newIntent(new Intent().putExtra("machine", "m1").putExtra("pSetup", "p1"));
        // machine alone, like the link to another host below, gives no onNewIntent event. That is
        // why only three of the five new intents are counted.
        app.newIntent(new Intent().putExtra("machine", "m1"));
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example.org/news/1")));
        // KEYCODE_A is 29. JS numbers travel as Doubles, so it reaches JS as keyCode=29.0.
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Events are emitted from React's threads, so the test idles until the key-up, the last
        // input given, has been logged.
        TestApp.waitFor(() -> TestApp.jsCalls("RCTDeviceEventEmitter.emit").stream().anyMatch(call -> call.contains("onKeyUp")));

        List<String> events = TestApp.jsCalls("RCTDeviceEventEmitter.emit");
        List<String> newIntents = new ArrayList<>();
        for (String event : events) if (event.contains("onNewIntent")) newIntents.add(event);
        assertEquals(3, newIntents.size());
        assertTrue(newIntents.get(0).contains("url=https://app.example.com/news/1"));
        assertTrue(newIntents.get(1).contains("url=demoapp://news/?") && newIntents.get(1).contains("id=5&") && newIntents.get(1).contains("q=a%20b%26c%3Dd&"));
        assertTrue(newIntents.get(2).contains("url=demoapp://load/?") && newIntents.get(2).contains("pSetup=p1&"));
        assertTrue(events.stream().anyMatch(call -> call.contains("onKeyDown") && call.contains("keyCode=29.0")));
        // Keys and new intents go to this app's receiver alone.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> intent.getAction().startsWith("com.tecnaviaapplication."))
                .allMatch(intent -> app.get().getPackageName().equals(intent.getPackage())));
    }

    @Test
    public void backGoesToReactAndItsDefaultFinishes() {
        SplashActivity activity = TestApp.launch(TestApp.launcherIntent()).get();
        // Back goes to React first: it emits hardwareBackPress exactly once and leaves the
        // activity running.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, TestApp.jsCalls("RCTDeviceEventEmitter.emit").stream().filter(call -> call.contains("hardwareBackPress")).count());
        assertFalse(activity.isFinishing());

        // This plays the part of JS not handling back by calling the default handler. The activity
        // then finishes, and waitFor idles the looper until it has.
        TestApp.reactContext().getNativeModule(DeviceEventManagerModule.class).invokeDefaultBackPressHandler();
        TestApp.waitFor(activity::isFinishing);
    }

    @Test
    public void permissionsResultsAndConfigurationChanges() {
        ActivityController<SplashActivity> app = TestApp.launch(TestApp.launcherIntent());
        SplashActivity activity = app.get();
        TaFragment fragment = TestApp.fragment(activity);

        List<Integer> granted = new ArrayList<>();
        // The fragment keeps this listener under request code 7.
        fragment.requestPermissions(new String[] { Manifest.permission.CAMERA }, 7, (code, permissions, results) -> {
            granted.add(code);
            return true;
        });
        // The request went out through the activity, whose shadow records the request code and
        // permissions it used.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result reaches both the activity and the fragment, yet granted ends with a single
        // entry, so the listener fires only once.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        fragment.onRequestPermissionsResult(7, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(List.of(7), granted);

        List<Integer> results = new ArrayList<>();
        TestApp.reactContext().addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                results.add(requestCode);
            }
        });
        Intent pick = new Intent(Intent.ACTION_PICK);
        // The fragment starts the activity, and the result comes back through the activity's
        // shadow. React's activity event listeners still see the fragment's request code, 5.
        fragment.startActivityForResult(pick, 5);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(5), results);

        // Landscape qualifiers plus configurationChange hand the running activity a new
        // configuration. It broadcasts that configuration as onConfigurationChanged, with the
        // Configuration under newConfig.
        RuntimeEnvironment.setQualifiers("+land");
        app.configurationChange();
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "onConfigurationChanged".equals(intent.getAction())).findFirst().get();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, ((Configuration) broadcast.getParcelableExtra("newConfig")).orientation);
        // The app's locale here lays the window out left to right, unlike ArabicActivity below.
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.getWindow().getDecorView().getLayoutDirection());
    }

    /**
     * A TaActivity whose getLocale gives ar, which shows that the layout direction follows the
     * locale.
     */
    public static class ArabicActivity extends TaActivity {
        @Override
        public String getLocale() {
            return "ar";
        }
    }

    @Test
    public void rightToLeftLanguageLaysTheWindowOutRightToLeft() {
        // setup runs create, start and resume, and by then the decor view is right to left.
        Activity activity = Robolectric.buildActivity(ArabicActivity.class).setup().get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void deepLinkWithoutUniversalLinksPropIsNoMatch() {
        // Built directly on the application, with build props that hold no universalLinks value.
        TaProps props = new TaProps(RuntimeEnvironment.getApplication());
        Bundle build = new Bundle();
        build.putString("machine", "localhost");
        props.setBuildProps(build);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example.com/news/1"));
        // Without that prop an https link counts as empty, and it gives no url prop.
        assertFalse(props.intentNotEmpty(link));
        assertFalse(props.getPropsFromIntent(link).containsKey("url"));
    }

    @Test
    public void badPackageLinesAreSkipped() throws Exception {
        // A zip laid out like an APK with one asset. It holds a blank line, a class that does not
        // exist, a class that is no ReactPackage, and one real package.
        File apk = folder.newFile("packages.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/packages_extra.txt"));
            zip.write("\ncom.example.Missing\njava.lang.String\ncom.quadevia.utils.TaUtilsPackage\n".getBytes());
        }
        // An AssetManager over that zip alone, returned by an Application made for this test.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        android.app.Application application = new android.app.Application() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // Drops the host an earlier launch left, so getHost builds a new one from this
        // application's assets.
        TaReactNative.destroy();
        ReactNativeHost host = TaReactNative.getInstance().getHost(application, "1.0");
        // getPackages is protected on ReactNativeHost, so the test calls it by reflection.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        List<ReactPackage> packages = (List<ReactPackage>) getPackages.invoke(host);
        // Only the valid line yields a package, and the three bad lines do not stop the host from
        // being built.
        assertEquals(1, packages.size());
        assertTrue(packages.get(0) instanceof TaUtilsPackage);
    }
}
