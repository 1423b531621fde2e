package com.telrorix.app.host;

import com.facebook.soloader.SoLoader;
import com.facebook.soloader.nativeloader.NativeLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's part: its native libraries can't load on the JVM. The host stands in for what they do (see the
 * other shadows), so loading them succeeds without doing anything.
 */
public final class ShadowNativeLibraries {

    private ShadowNativeLibraries() {
    }

    @Implements(SoLoader.class)
    public static class ShadowSoLoader {
        @Implementation
        protected static boolean loadLibrary(String name) {
            return true;
        }

        @Implementation
        protected static boolean loadLibrary(String name, int flags) {
            return true;
        }
    }

    @Implements(NativeLoader.class)
    public static class ShadowNativeLoader {
        @Implementation
        protected static boolean loadLibrary(String name) {
            return true;
        }

        @Implementation
        protected static boolean loadLibrary(String name, int flags) {
            return true;
        }
    }

    /** A native object's Java half was collected: with no native half on the JVM there is nothing to free. */
    @Implements(className = "com.facebook.jni.HybridData$Destructor", isInAndroidSdk = false)
    public static class ShadowHybridDataDestructor {
        @Implementation
        protected static void deleteNative(long nativePointer) {
        }
    }
}
