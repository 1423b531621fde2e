package com.alletec.doris.datasaver

import android.content.Context
import android.net.ConnectivityManager

object DataSaverUtils {
    /**
     * DATA_SAVER always caps; AUTO caps on a metered network (mobile data); any other mode never
     * does.
     */
    @JvmStatic
    fun shouldCapBandwidth(context: Context, mode: BandwidthPolicy.Mode): Boolean = when (mode) {
        BandwidthPolicy.Mode.DATA_SAVER -> true
        BandwidthPolicy.Mode.AUTO -> {
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
            connectivityManager?.isActiveNetworkMetered ?: false
        }
        else -> false
    }
}
