/*
 * Stand-in for React Native's C++ core, which does not exist for a JVM: a Robolectric shadow,
 * listed in robolectric.properties, for the native methods below. The real Java code runs on it.
 */
package stubs.reactnative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Skips the static initializer, which loads fbjni. */
@Implements(className = "com.facebook.jni.HybridData", isInAndroidSdk = false)
public class ShadowHybridData {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
