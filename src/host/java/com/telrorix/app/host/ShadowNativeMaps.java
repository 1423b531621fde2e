/*
 * Robolectric shadows that replace React Native's JNI-backed map storage with two Java maps, one
 * for values and one for types, sharing the same keys. The writable shadow extends the readable
 * one, so every put and merge writes the maps that importKeys, importValues and importTypes read.
 * Insertion order keeps those three arrays aligned index by index.
 */
package com.telrorix.app.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * React Native's part: its native maps keep their entries in C++ through JNI. On the JVM host the entries stay in
 * these Java maps, and React Native's own Java code reads them back as it would from C++.
 */
public final class ShadowNativeMaps {

    private ShadowNativeMaps() {
    }

    @Implements(ReadableNativeMap.class)
    public static class ShadowReadableNativeMap {
        /**
         * LinkedHashMap keeps insertion order, so the three import arrays line up by index.
         * Putting an existing key again replaces its value and type but keeps the key's first
         * position.
         */
        final Map<String, Object> values = new LinkedHashMap<>();
        final Map<String, ReadableType> types = new LinkedHashMap<>();

        @Implementation
        protected String[] importKeys() {
            return values.keySet().toArray(new String[0]);
        }

        @Implementation
        protected Object[] importValues() {
            return values.values().toArray();
        }

        @Implementation
        protected Object[] importTypes() {
            return types.values().toArray(new ReadableType[0]);
        }
    }

    @Implements(WritableNativeMap.class)
    public static class ShadowWritableNativeMap extends ShadowReadableNativeMap {

        private void put(String key, Object value, ReadableType type) {
            values.put(key, value);
            // A null value is typed Null whatever type the caller passed, so putString("k", null)
            // reads back as Null, not String.
            types.put(key, value == null ? ReadableType.Null : type);
        }

        @Implementation
        protected void initHybrid() {
        }

        @Implementation
        protected void putBoolean(String key, boolean value) {
            put(key, value, ReadableType.Boolean);
        }

        @Implementation
        protected void putDouble(String key, double value) {
            put(key, value, ReadableType.Number);
        }

        @Implementation
        protected void putInt(String key, int value) {
            // Widened to a Double, matching putDouble. For example, putInt("a", 2) stores 2.0.
            put(key, (double) value, ReadableType.Number);
        }

        @Implementation
        protected void putLong(String key, long value) {
            put(key, value, ReadableType.Number);
        }

        @Implementation
        protected void putNull(String key) {
            put(key, null, ReadableType.Null);
        }

        @Implementation
        protected void putString(String key, String value) {
            put(key, value, ReadableType.String);
        }

        @Implementation
        protected void putNativeMap(String key, ReadableNativeMap value) {
            put(key, value, ReadableType.Map);
        }

        @Implementation
        protected void putNativeArray(String key, ReadableNativeArray value) {
            put(key, value, ReadableType.Array);
        }

        @Implementation
        protected void mergeNativeMap(ReadableNativeMap source) {
            // The source's entries are read through its shadow and copied in the source's order.
            // For a key both maps hold, the source's value and type win, and the key keeps its
            // place here.
            ShadowReadableNativeMap other = Shadow.extract(source);
            values.putAll(other.values);
            types.putAll(other.types);
        }
    }
}
