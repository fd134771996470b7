/*
 * Stand-in for React Native's C++ core, which does not exist for a JVM: a Robolectric shadow,
 * listed in robolectric.properties, for the native methods below. The real Java code runs on it.
 */
package stubs.reactnative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Holds an array's items on the Java side. Numbers are Doubles, as they are on a device. */
@Implements(className = "com.facebook.react.bridge.NativeArray", isInAndroidSdk = false)
public class ShadowNativeArray {

    protected final List<Object> items = new ArrayList<>();

    @Implementation
    @Override
    public String toString() {
        return items.toString();
    }
}
