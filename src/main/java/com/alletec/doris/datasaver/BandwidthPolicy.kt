package com.alletec.doris.datasaver

/** How much bandwidth the player may use: capped (data saver), uncapped, or by network (auto). */
data class BandwidthPolicy(val mode: Mode, val threshold: Int? = null) {
    enum class Mode { AUTO, DATA_SAVER, HIGHER_BANDWIDTH }

    companion object {
        @JvmField
        val DEFAULT = BandwidthPolicy(Mode.AUTO)

        /** From the platform's setting: a Mode name (case ignored) and its threshold; else DEFAULT. */
        @JvmStatic
        fun create(mode: String?, threshold: Int?): BandwidthPolicy =
            Mode.entries.firstOrNull { it.name.equals(mode, ignoreCase = true) }?.let { BandwidthPolicy(it, threshold) }
                ?: DEFAULT
    }
}
