/*
 * Stand-in for React Native's C++ core, which does not exist for a JVM: a Robolectric shadow,
 * listed in robolectric.properties, for the native methods below. The real Java code runs on it.
 */
package stubs.reactnative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/** Yoga's layout engine: each new config and node gets its own non-zero pointer; nothing is laid out. */
@Implements(className = "com.facebook.yoga.YogaNative", isInAndroidSdk = false)
public class ShadowYogaNative {
    private static final AtomicLong pointers = new AtomicLong();

    @Implementation
    protected static long jni_YGConfigNewJNI() {
        return pointers.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeNewJNI() {
        return pointers.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeNewWithConfigJNI(long config) {
        return pointers.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeCloneJNI(long node) {
        // Unlike Yoga, which copies the given node, this ignores node and returns a fresh pointer.
        return pointers.incrementAndGet();
    }
}
