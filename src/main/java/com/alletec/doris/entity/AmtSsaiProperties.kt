package com.alletec.doris.entity

import android.net.Uri

/** MediaTailor server-side ads of a source. */
data class AmtSsaiProperties(
    val adTrackingUri: Uri,
    val dzConfigId: String?,
    val mtLogLevel: Int = 0,
    val dzLogLevel: Int = 0,
    val isProduction: Boolean = true,
    val isInitialized: Boolean = false
)
