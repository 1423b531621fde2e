/*
 * Stand-in for the React Native community AsyncStorage native module (an npm package, not served as a Maven
 * artifact): a key-value store for JavaScript strings, kept in the app's SharedPreferences. Only the members the
 * project calls, with the module's callback conventions: callback(error, result) for reads, callback(error?) for
 * writes.
 */
package com.reactnativecommunity.asyncstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;

public class AsyncStorageModule extends ReactContextBaseJavaModule {

    private static final String PREFERENCES = "RNCAsyncStorage";

    public AsyncStorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNCAsyncStorage";
    }

    private SharedPreferences preferences() {
        return getReactApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Answers callback(null, [[key, value], ...]) with a null value for a key that is not stored. */
    @ReactMethod
    public void multiGet(ReadableArray keys, Callback callback) {
        SharedPreferences preferences = preferences();
        WritableArray data = Arguments.createArray();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.getString(i);
            WritableArray pair = Arguments.createArray();
            pair.pushString(key);
            pair.pushString(preferences.getString(key, null));
            data.pushArray(pair);
        }
        callback.invoke(null, data);
    }

    /** Stores every [key, value] pair, then answers callback(). */
    @ReactMethod
    public void multiSet(ReadableArray keyValueArray, Callback callback) {
        SharedPreferences.Editor editor = preferences().edit();
        for (int i = 0; i < keyValueArray.size(); i++) {
            ReadableArray pair = keyValueArray.getArray(i);
            editor.putString(pair.getString(0), pair.getString(1));
        }
        editor.commit();
        callback.invoke();
    }

    /** Removes the keys, then answers callback(). */
    @ReactMethod
    public void multiRemove(ReadableArray keys, Callback callback) {
        SharedPreferences.Editor editor = preferences().edit();
        for (int i = 0; i < keys.size(); i++) {
            editor.remove(keys.getString(i));
        }
        editor.commit();
        callback.invoke();
    }
}
