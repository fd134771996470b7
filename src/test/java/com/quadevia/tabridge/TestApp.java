package com.quadevia.tabridge;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.ChoreographerCompat;
import com.facebook.react.modules.core.ReactChoreographer;
import com.facebook.react.uimanager.UIManagerModule;
import com.tecnaviaapplication.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Starts the app as Android does: Robolectric creates the manifest's Application, then this starts
 * SplashActivity, and waits until React has started the JS app.
 */
public final class TestApp {

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    public static ActivityController<SplashActivity> launch(Intent intent) {
        // React posts a frame callback every frame: with a running Choreographer idle() never ends.
        ShadowChoreographer.setPaused(true);
        // Matches the 16 ms step in waitFor, so each step brings one paused frame due.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        TaReactNative.destroy(); // the host of an earlier test in this JVM
        // React keeps its frame scheduling in statics: they would hold the Choreographer, and a frame
        // that never comes, of an earlier test.
        ReflectionHelpers.setStaticField(ReactChoreographer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ChoreographerCompat.class, "sInstance", null);
        // Counted first: within one test the log keeps the runApplication of an earlier launch.
        int started = jsCalls("AppRegistry.runApplication").size();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // runApplication goes out on the native modules thread; the context then resumes with the
        // activity, and hands the module its listener, on the main looper.
        waitFor(() -> jsCalls("AppRegistry.runApplication").size() > started && reactContext().hasCurrentActivity());
        return controller;
    }

    public static ReactContext reactContext() {
        return TaReactNative.getInstance().getHost(null, null).getReactInstanceManager().getCurrentReactContext();
    }

    public static TaFragment fragment(SplashActivity activity) {
        return (TaFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** UI blocks run after a JS batch, which ends on the native modules thread. */
    public static void runUiBlocks() {
        ReactContext context = reactContext();
        context.runOnNativeModulesQueueThread(() -> context.getNativeModule(UIManagerModule.class).onBatchComplete());
    }

    /** Idles the main looper in frames while React's threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // 30 s without the condition holding fails the test.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper by one 16 ms frame, so due frame callbacks and posted work
            // run.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            try {
                // Gives React's own threads time to work; their work is not on the main looper.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** What reached JS: calls of "module.method" with their arguments. */
    public static List<String> jsCalls(String moduleMethod) {
        // The "(" keeps one method name from matching another that starts with it.
        return log("JS").stream().filter(call -> call.startsWith(moduleMethod + "(")).collect(Collectors.toList());
    }

    /** The project's own log lines and what reached JS, in order. */
    public static void printLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("TA_") || item.tag.equals("JS")) System.out.println(item.tag + ": " + item.msg);
        }
    }

    /** Calls a module method as JS would; the result holds what it settled with. */
    public static Result call(Consumer<Promise> method) {
        Result result = new Result();
        // A promise that never settles leaves settled false, and await then fails after 30 s.
        method.accept(new PromiseImpl(args -> result.settle(args[0], null), args -> result.settle(null, args[0])));
        return result;
    }

    public static final class Result {
        /**
         * Volatile: a promise may settle on a React thread while the test thread polls.
         */
        public volatile Object value;
        public volatile Object error;
        public volatile boolean settled;

        private void settle(Object value, Object error) {
            this.value = value;
            this.error = error;
            // Written last, so once settled is seen, value and error are visible too.
            settled = true;
        }

        public Result await() {
            waitFor(() -> settled);
            return this;
        }
    }
}
