package com.alletec.doris.common.ad.ui

/** Texts of the ad overlay; null keeps the built-in text. */
data class AdLabels @JvmOverloads constructor(
    val learnMoreLabel: String? = null,
    val skipCountDownLabel: String? = null,
    val skipLabel: String? = null,
    val adCountDownLabel: String? = null
)
