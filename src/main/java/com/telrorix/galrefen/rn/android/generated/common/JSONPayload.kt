/*
 * Wraps one value as {data: value} in a React Native WritableMap, keeping strings, booleans and
 * numbers typed and writing any other value as JSON text.
 */
package com.telrorix.galrefen.rn.android.generated.common

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson

data class JSONPayload<T>(val data: T): Mappable() {
    override fun toMap(): WritableMap {
        val map = Arguments.createMap()

        when(data) {
            is String -> map.putString("data", data)
            is Boolean -> map.putBoolean("data", data)
            is Double -> map.putDouble("data", data)
            is Float -> map.putDouble("data", data.toDouble())
            is Int -> map.putInt("data", data)
            is Long -> map.putLong("data", data)
            else -> {
                // JavaScript then has to parse this string itself, and a null value becomes the
                // text "null".
                map.putString("data", Gson().toJson(data));
            }
        }

        return map
    }
}
