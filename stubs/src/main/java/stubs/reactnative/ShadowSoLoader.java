/*
 * Stand-in for React Native's C++ core, which does not exist for a JVM: a Robolectric shadow,
 * listed in robolectric.properties, for the native methods below. The real Java code runs on it.
 */
package stubs.reactnative;

import android.content.Context;

import com.facebook.soloader.SoFileLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** No native libraries to load: init does nothing, and every library counts as loaded. */
@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags, SoFileLoader soFileLoader, String[] denyList) {
    }

    @Implementation
    protected static boolean loadLibrary(String shortName, int loadFlags) {
        return true;
    }
}
