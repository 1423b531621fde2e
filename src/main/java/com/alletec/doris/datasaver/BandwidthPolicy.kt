package com.alletec.doris.datasaver

/** How much bandwidth the player may use: capped (data saver), uncapped, or by network (auto). */
data class BandwidthPolicy(val mode: Mode) {
    enum class Mode { AUTO, DATA_SAVER, HIGHER_BANDWIDTH }

    companion object {
        @JvmField
        val DEFAULT = BandwidthPolicy(Mode.AUTO)
    }
}
