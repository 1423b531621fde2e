/*
 * Base for bridge types, converting between React Native maps, JSON strings and Kotlin objects
 * through one shared Gson instance. Reads return null instead of throwing, and writes go from
 * object to JSON to a Map<String, Any> to a WritableMap.
 */
package com.telrorix.galrefen.rn.android.generated.common

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

open class Mappable() {
    companion object {
        inline fun <reified T : Mappable> fromMap(readableMap: ReadableMap?): T? {
            return try {
                // A null map is serialized as {}, and any error is printed and gives null.
                val json = gson.toJson(readableMap?.toHashMap() ?: emptyMap<String, Any>())
                gson.fromJson(json, T::class.java)
            } catch (e: Exception) {
                println(e.toString())
                null
            }
        }

        inline fun <reified T : Mappable> fromString(jsonString: String): T? {
            return try {
                // The reified TypeToken keeps type arguments, so JSONPayload<RNTokenRequestData>
                // gets its data field read as RNTokenRequestData.
                gson.fromJson(jsonString, object : TypeToken<T>() {}.type)
            } catch (e: Exception) {
                println(e.toString())
                null
            }
        }

        val gson = Gson()
    }

    open fun toMap(): WritableMap {
        val json = gson.toJson(this);
        val type = object : TypeToken<Map<String, Any>>() {}.type
        // Gson leaves out null fields and reads numbers back as Double, so a field holding 3
        // arrives here as 3.0.
        val detailsMap: Map<String, Any> = gson.fromJson(json, type)

        val map = Arguments.createMap()
        detailsMap.forEach { (key, value) ->
            when (value) {
                is String -> map.putString(key, value)
                is Boolean -> map.putBoolean(key, value)
                is Double -> map.putDouble(key, value.toDouble())
                is Float -> map.putDouble(key, value.toDouble())
                is Long -> map.putLong(key, value)
                is Int -> map.putInt(key, value)
                is Map<*, *> -> map.putMap(key, Arguments.makeNativeMap(value as Map<String, Any?>))
                is List<*> -> map.putArray(key, Arguments.fromList(value))
                else -> map.putNull(key)
            }
        }

        return map;
    }
}
