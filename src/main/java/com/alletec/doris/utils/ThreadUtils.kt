package com.alletec.doris.utils

import android.os.Looper

object ThreadUtils {
    @JvmStatic
    fun isInMainLooper(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
