/*
 * Ad integration kinds that Source.getAdType chooses from source properties.
 */
package com.alletec.doris.entity

enum class AdType {
    IMA_CSAI,
    IMA_CSAI_LIVE,
    AMT_SSAI,
    YO_SSAI,
    IMA_DAI
}
