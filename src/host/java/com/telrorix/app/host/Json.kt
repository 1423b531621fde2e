/*
 * Converts between script JSON and React Native values in both directions. toReadable recursively
 * walks a Gson tree into JavaOnlyMap and JavaOnlyArray, and putValue and pushValue choose the
 * typed setter from the converted child's type. write does the reverse by first turning readable
 * maps and arrays into plain maps and lists, then giving them to Gson.
 */
package com.telrorix.app.host

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** Turns script JSON into React Native's readable maps and arrays, and values back into JSON text. */
object Json {

    /**
     * serializeNulls keeps null entries as keys, e.g. {"code":null,"message":"x"} rather than
     * {"message":"x"}.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    fun toReadable(element: JsonElement?): Any? = when {
        element == null || element.isJsonNull -> null
        element is JsonObject -> JavaOnlyMap().also { map ->
            element.entrySet().forEach { (key, value) -> putValue(map, key, toReadable(value)) }
        }
        element is JsonArray -> JavaOnlyArray().also { array -> element.forEach { pushValue(array, toReadable(it)) } }
        element is JsonPrimitive && element.isBoolean -> element.asBoolean
        // Every number becomes a Double, so a script's 3 arrives as 3.0.
        element is JsonPrimitive && element.isNumber -> element.asDouble
        else -> element.asString
    }

    /**
     * Relies on toReadable yielding only null, Boolean, Double, String, ReadableMap or
     * ReadableArray; any other type fails the cast in the last branch.
     */
    private fun putValue(map: JavaOnlyMap, key: String, value: Any?) = when (value) {
        null -> map.putNull(key)
        is Boolean -> map.putBoolean(key, value)
        is Double -> map.putDouble(key, value)
        is String -> map.putString(key, value)
        is ReadableMap -> map.putMap(key, value)
        else -> map.putArray(key, value as ReadableArray)
    }

    private fun pushValue(array: JavaOnlyArray, value: Any?) = when (value) {
        null -> array.pushNull()
        is Boolean -> array.pushBoolean(value)
        is Double -> array.pushDouble(value)
        is String -> array.pushString(value)
        is ReadableMap -> array.pushMap(value)
        else -> array.pushArray(value as ReadableArray)
    }

    fun write(value: Any?): String = gson.toJson(plain(value))

    /**
     * Recurses into nested maps and lists as well, including those inside toHashMap and
     * toArrayList results; other values go to Gson unchanged.
     */
    private fun plain(value: Any?): Any? = when (value) {
        is ReadableMap -> value.toHashMap().mapValues { plain(it.value) }
        is ReadableArray -> value.toArrayList().map { plain(it) }
        is Map<*, *> -> value.mapValues { plain(it.value) }
        is List<*> -> value.map { plain(it) }
        else -> value
    }
}
