/*
 * Extension helpers read React Native bridge arrays and maps without failing on a null receiver, a
 * missing key or a null value. Keyed getters check all three before calling the typed getter, and
 * otherwise return null. The OrDefault variants add a fallback, so getIntOrDefault("x") on a map
 * without "x" gives 0. The array list builders skip null entries and entries of another type, so a
 * result can be shorter than size().
 */
package com.telrorix.util

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType

fun ReadableArray.toNonNullStringList(): List<String> {
    val list = mutableListOf<String>()
    // For example, ["a", null, 3] yields ["a"].
    for (i in 0 until size()) getStringOrNull(i)?.let { list.add(it) }
    return list
}

fun ReadableArray.toNonNullMapList(): List<ReadableMap> {
    val list = mutableListOf<ReadableMap>()
    for (i in 0 until size()) getMapOrNull(i)?.let { list.add(it) }
    return list
}

fun <R> ReadableArray.map(transform: (array: ReadableArray, Int) -> R): List<R> {
    // 10 is only the starting capacity, and the list grows as needed; transform gets the array and
    // the index, so it chooses its own typed getter.
    val list = ArrayList<R>(10)
    for (i in 0 until size()) {
        list.add(transform.invoke(this, i))
    }
    return list
}

fun ReadableArray.getMapOrNull(index: Int): ReadableMap? =
    if (!isNull(index) && getType(index) == ReadableType.Map) getMap(index) else null

fun ReadableArray.getStringOrNull(index: Int): String? =
    if (!isNull(index) && getType(index) == ReadableType.String) getString(index) else null

/**
 * Unlike the array version, this checks only presence and null, not the value's type.
 */
fun ReadableMap?.getMapOrNull(key: String): ReadableMap? =
    if (this != null && hasKey(key) && !isNull(key)) getMap(key) else null

fun ReadableMap?.toStringMapOrNull(): Map<String, String>? = if (this == null) {
    null
} else {
    mutableMapOf<String, String>().also {
        val iterator = keySetIterator()
        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            // Only values for which getString returns non-null are copied into the result.
            getString(key)?.let { value ->
                it[key] = value
            }
        }
    }
}

fun ReadableMap?.getArrayOrNull(key: String): ReadableArray? =
    if (this != null && hasKey(key) && !isNull(key)) getArray(key) else null

fun ReadableMap?.getStringOrNull(key: String): String? =
    if (this != null && hasKey(key) && !isNull(key)) getString(key) else null

/**
 * The return type is inferred as Boolean?, which is what lets getBooleanOrDefault fall back with
 * the elvis operator.
 */
fun ReadableMap?.getBooleanOrNull(key: String) =
    if (this != null && hasKey(key) && !isNull(key)) getBoolean(key) else null

fun ReadableMap?.getIntOrNull(key: String): Int? =
    if (this != null && hasKey(key) && !isNull(key)) getInt(key) else null

fun ReadableMap?.getDoubleOrNull(key: String): Double? =
    if (this != null && hasKey(key) && !isNull(key)) getDouble(key) else null

fun ReadableMap?.getBooleanOrDefault(key: String, defaultValue: Boolean = false): Boolean =
    getBooleanOrNull(key) ?: defaultValue

fun ReadableMap?.getIntOrDefault(key: String, defaultValue: Int = 0): Int =
    getIntOrNull(key) ?: defaultValue

fun ReadableMap?.getDoubleOrDefault(key: String, defaultValue: Double = 0.0): Double =
    getDoubleOrNull(key) ?: defaultValue
