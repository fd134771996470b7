/*
 * Stand-in for React Native's C++ core, which does not exist for a JVM: a Robolectric shadow,
 * listed in robolectric.properties, for the native methods below. The real Java code runs on it.
 */
package stubs.reactnative;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "com.facebook.react.bridge.WritableNativeMap", isInAndroidSdk = false)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {

    @Implementation
    public void putBoolean(String key, boolean value) {
        entries.put(key, value);
    }

    @Implementation
    public void putDouble(String key, double value) {
        entries.put(key, value);
    }

    @Implementation
    public void putInt(String key, int value) {
        entries.put(key, (double) value);
    }

    @Implementation
    public void putNull(String key) {
        entries.put(key, null);
    }

    @Implementation
    public void putString(String key, String value) {
        entries.put(key, value);
    }

    @Implementation
    protected void putNativeMap(String key, ReadableNativeMap value) {
        // This stores the value object itself, where React Native copies its contents into the
        // native map.
        entries.put(key, value);
    }

    @Implementation
    protected void putNativeArray(String key, ReadableNativeArray value) {
        entries.put(key, value);
    }

    @Implementation
    protected void mergeNativeMap(ReadableNativeMap source) {
        entries.putAll(((ShadowNativeMap) Shadow.extract(source)).entries);
    }
}
