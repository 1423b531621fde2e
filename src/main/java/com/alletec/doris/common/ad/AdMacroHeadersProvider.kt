package com.alletec.doris.common.ad

/**
 * Gives the ad macro headers ("CM-" prefixed) sent with playback detail requests, from which the
 * platform fills the macros of its ad tags.
 */
interface AdMacroHeadersProvider {
    fun getAdMacroHeaders(): Map<String, String>
}
