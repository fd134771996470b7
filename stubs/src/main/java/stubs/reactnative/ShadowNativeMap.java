/*
 * Stand-in for React Native's C++ core, which does not exist for a JVM: a Robolectric shadow,
 * listed in robolectric.properties, for the native methods below. The real Java code runs on it.
 */
package stubs.reactnative;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;

/** Holds a map's entries on the Java side. Numbers are Doubles, as they are on a device. */
@Implements(className = "com.facebook.react.bridge.NativeMap", isInAndroidSdk = false)
public class ShadowNativeMap {

    protected final LinkedHashMap<String, Object> entries = new LinkedHashMap<>();

    @Implementation
    @Override
    public String toString() {
        return entries.toString();
    }

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Double) return ReadableType.Number;
        if (value instanceof ReadableNativeMap) return ReadableType.Map;
        if (value instanceof ReadableNativeArray) return ReadableType.Array;
        // Non-Double numbers type as String here, unlike a device.
        return ReadableType.String;
    }
}
