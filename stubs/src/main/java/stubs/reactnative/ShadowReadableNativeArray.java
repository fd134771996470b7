/*
 * Stand-in for React Native's C++ core, which does not exist for a JVM: a Robolectric shadow,
 * listed in robolectric.properties, for the native methods below. The real Java code runs on it.
 */
package stubs.reactnative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.react.bridge.ReadableNativeArray", isInAndroidSdk = false)
public class ShadowReadableNativeArray extends ShadowNativeArray {

    @Implementation
    protected Object[] importArray() {
        return items.toArray();
    }

    @Implementation
    protected Object[] importTypeArray() {
        return items.stream().map(ShadowNativeMap::typeOf).toArray();
    }
}
