/*
 * Launches the app the way the launcher does and checks the start-up trace: the lines the package
 * loader logs, the native modules registered on the React context, the props passed to the JS
 * app's runApplication call, and the launch props the activity starter module gives back to JS.
 */
package com.quadevia.tabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;
import com.quadevia.tabridge.modules.ActivityStarterModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start; the README's start command runs it and shows what it prints. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheJsAppWithTheBuildPropsAndTheFragmentAsListener() {
        TestApp.launch(TestApp.launcherIntent());
        TestApp.printLog();

        // The loader logs under the tag TA_RN_LOADER, and the list holds only the message texts,
        // so each contains check needs a whole, exact line.
        List<String> loader = TestApp.log("TA_RN_LOADER");
        assertTrue(loader.contains("Loading packages from packages.txt"));
        assertTrue(loader.contains("Adding react package com.quadevia.firebaseanalytics.FirebaseAnalyticsPackage"));
        assertTrue(loader.contains("Use default bundle"));
        assertTrue(TestApp.reactContext().hasNativeModule(ActivityStarterModule.class));
        assertTrue(TestApp.reactContext().getCatalystInstance().hasNativeModule(com.quadevia.utils.TaUtilsModule.class));
        assertTrue(TestApp.reactContext().getCatalystInstance().getNativeModule("FirebaseAnalytics") != null);

        // The first runApplication call logged. Its arguments print as text, so each prop appears
        // inside the string as key=value.
        String run = TestApp.jsCalls("AppRegistry.runApplication").get(0);
        assertTrue(run, run.contains("QuadeviaApplication") && run.contains("machine=localhost")
                && run.contains("universalLinks=app.example.com") && run.contains("appVersionName=1.0"));

        // With the fragment as its listener, the module resolves the fragment's launch props.
        ActivityStarterModule module = TestApp.reactContext().getNativeModule(ActivityStarterModule.class);
        // value is read without await, so this relies on initializeGlobals settling its promise
        // before the call returns.
        ReadableMap props = (ReadableMap) TestApp.call(module::initializeGlobals).value;
        assertEquals("localhost", props.getString("machine"));
        assertTrue(props.hasKey("densityDPI"));
    }
}
