package com.alletec.doris.utils

import android.os.Build
import android.os.Bundle
import java.io.Serializable

/** Bundle.getSerializable with the class check that API 33 added, on every API level. */
fun <T : Serializable> Bundle.getSerializableCompat(key: String, clazz: Class<T>): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, clazz)
    } else {
        @Suppress("DEPRECATION")
        getSerializable(key)?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }
    }
}
