/*
 * Stand-in for React Native's C++ core, which does not exist for a JVM: a Robolectric shadow,
 * listed in robolectric.properties, for the native methods below. The real Java code runs on it.
 */
package stubs.reactnative;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.react.bridge.WritableNativeArray", isInAndroidSdk = false)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {

    @Implementation
    public void pushNull() {
        items.add(null);
    }

    @Implementation
    public void pushBoolean(boolean value) {
        items.add(value);
    }

    @Implementation
    public void pushDouble(double value) {
        items.add(value);
    }

    @Implementation
    public void pushInt(int value) {
        items.add((double) value);
    }

    @Implementation
    public void pushString(String value) {
        items.add(value);
    }

    @Implementation
    protected void pushNativeArray(ReadableNativeArray value) {
        // This keeps the value object itself, where React Native copies its contents into the
        // native array.
        items.add(value);
    }

    @Implementation
    protected void pushNativeMap(ReadableNativeMap value) {
        items.add(value);
    }
}
