/*
 * Drives FirebaseAnalyticsModule on a launched app through its web mode and its Firebase path in
 * one sequence, because later calls rely on state that earlier ones set: the user id and debug
 * flag feed addInstance, and disabling collection affects the following logEvent.
 */
package com.quadevia.firebaseanalytics;

import static com.quadevia.tabridge.TestApp.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.quadevia.tabridge.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** FirebaseAnalytics, called as JS calls it, on the running app and the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsTest {

    @Test
    public void eventsReachFirebaseAndTheWebPage() {
        TestApp.launch(TestApp.launcherIntent());
        FirebaseAnalyticsModule module = (FirebaseAnalyticsModule) TestApp.reactContext().getCatalystInstance().getNativeModule("FirebaseAnalytics");

        // The promise of initializeWebMode settles only when the page finishes loading, which the
        // test triggers by calling the WebView client's onPageFinished itself.
        TestApp.Result page = call(promise -> module.initializeWebMode("<script>function logEvent(){}</script>", promise));
        // wb is the module's private WebView, read by reflection to inspect what it loads and
        // evaluates.
        WebView webView = ReflectionHelpers.getField(module, "wb");
        ShadowWebView browser = shadowOf(webView);
        assertEquals("http://localhost", browser.getLastLoadDataWithBaseURL().baseUrl);
        assertFalse(page.settled);
        browser.getWebViewClient().onPageFinished(webView, "http://localhost/");
        assertTrue(page.settled);

        module.debugMode(true);
        call(promise -> module.setUserId("reader-1", promise)).await();
        call(promise -> module.addInstance(JavaOnlyMap.of("name", "daily", "id", 3), promise));
        // The instance map, with debug_mode and user_id from the two calls above appended, is
        // JSON-encoded and then quoted again as a JS string argument of addProject.
        assertEquals("addProject(\"daily\", \"{\\\"name\\\":\\\"daily\\\",\\\"id\\\":3,\\\"debug_mode\\\":true,\\\"user_id\\\":\\\"reader-1\\\"}\")",
                browser.getLastEvaluatedJavascript());

        call(promise -> module.logEvent("screen_view", JavaOnlyMap.of("custom_screen_class", "Home", "page_location", "https://app.example.com/", "n", 1), promise)).await();
        String web = browser.getLastEvaluatedJavascript();
        // custom_screen_class reaches the page renamed to screen_class.
        assertTrue(web, web.startsWith("logEvent(\"screen_view\", ") && web.contains("\\\"screen_class\\\":\\\"Home\\\"")
                && web.contains("page_location") && !web.contains("custom_screen_class"));
        // The logged Firebase bundle holds only n, as 1.0 because JS numbers arrive as doubles.
        assertTrue(TestApp.log("FirebaseAnalytics").contains("event screen_view Bundle[{n=1.0}] user reader-1"));

        call(promise -> module.removeInstance("daily", promise));
        assertEquals("deleteProject(\"daily\")", browser.getLastEvaluatedJavascript());

        call(promise -> module.setSessionTimeoutDuration(60000, promise)).await();
        call(promise -> module.setAnalyticsCollectionEnabled(false, promise)).await();
        call(promise -> module.logEvent("dropped", JavaOnlyMap.of(), promise)).await();
        List<String> log = TestApp.log("FirebaseAnalytics");
        assertTrue(log.contains("session timeout: 60000 ms"));
        assertTrue(log.contains("collection disabled, event dropped: dropped"));

        // getInstance gives a 32-character id, and resetAnalyticsData makes later calls give a
        // different one.
        String id = (String) call(module::getInstance).await().value;
        assertEquals(32, id.length());
        call(module::resetAnalyticsData).await();
        assertNotEquals(id, call(module::getInstance).await().value);
    }
}
