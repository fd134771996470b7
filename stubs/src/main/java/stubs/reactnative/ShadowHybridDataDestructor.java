/*
 * Stand-in for React Native's C++ core, which does not exist for a JVM: a Robolectric shadow,
 * listed in robolectric.properties, for the native methods below. The real Java code runs on it.
 */
package stubs.reactnative;

import org.robolectric.annotation.Implements;

/** Its native methods become no-ops. */
@Implements(className = "com.facebook.jni.HybridData$Destructor", isInAndroidSdk = false)
public class ShadowHybridDataDestructor {
}
