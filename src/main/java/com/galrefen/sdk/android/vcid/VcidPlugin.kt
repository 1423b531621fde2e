package com.galrefen.sdk.android.vcid

/** The watermark label plugin: follows the platform's label messages while started. */
interface VcidPlugin {
    fun start()
    fun stop()
    fun release()
}
