/*
 * Robolectric shadows that replace React Native's JNI-backed array storage with two Java lists, so
 * arrays can be built and read on the JVM. The writable shadow extends the readable one, so each
 * push lands in the same lists that importArray and importTypeArray later hand back.
 */
package com.telrorix.app.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * React Native's part: its native arrays keep their values in C++ through JNI. On the JVM host the values stay
 * in these Java lists, and React Native's own Java code reads them back as it would from C++.
 */
public final class ShadowNativeArrays {

    private ShadowNativeArrays() {
    }

    @Implements(ReadableNativeArray.class)
    public static class ShadowReadableNativeArray {
        /**
         * The two lists run in parallel: entry i in types describes entry i in values. The
         * writable shadow's push keeps this by appending to both at once.
         */
        final List<Object> values = new ArrayList<>();
        final List<ReadableType> types = new ArrayList<>();

        @Implementation
        protected Object[] importArray() {
            return values.toArray();
        }

        @Implementation
        protected Object[] importTypeArray() {
            // Passing a typed array gives a ReadableType[] rather than an Object[]. With nothing
            // pushed, both imports return empty arrays.
            return types.toArray(new ReadableType[0]);
        }
    }

    @Implements(WritableNativeArray.class)
    public static class ShadowWritableNativeArray extends ShadowReadableNativeArray {

        private void push(Object value, ReadableType type) {
            values.add(value);
            types.add(type);
        }

        /**
         * Does nothing, so no native half is ever set up. The two lists are the array's whole
         * storage.
         */
        @Implementation
        protected void initHybrid() {
        }

        @Implementation
        protected void pushNull() {
            push(null, ReadableType.Null);
        }

        @Implementation
        protected void pushBoolean(boolean value) {
            push(value, ReadableType.Boolean);
        }

        @Implementation
        protected void pushDouble(double value) {
            push(value, ReadableType.Number);
        }

        @Implementation
        protected void pushInt(int value) {
            // The int is widened to a Double, so it reads back as the same boxed type pushDouble
            // stores. For example, pushInt(3) stores 3.0.
            push((double) value, ReadableType.Number);
        }

        @Implementation
        protected void pushLong(long value) {
            push(value, ReadableType.Number);
        }

        @Implementation
        protected void pushString(String value) {
            // A null string is recorded with type Null rather than String. Null arrays and maps
            // below get the same treatment.
            push(value, value == null ? ReadableType.Null : ReadableType.String);
        }

        @Implementation
        protected void pushNativeArray(ReadableNativeArray value) {
            push(value, value == null ? ReadableType.Null : ReadableType.Array);
        }

        @Implementation
        protected void pushNativeMap(ReadableNativeMap value) {
            push(value, value == null ? ReadableType.Null : ReadableType.Map);
        }
    }
}
