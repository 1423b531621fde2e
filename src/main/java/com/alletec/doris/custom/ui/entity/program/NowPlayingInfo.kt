package com.alletec.doris.custom.ui.entity.program

data class NowPlayingInfo(
    val title: String? = null,
    val startDate: Long = 0,
    val endDate: Long = 0,
    val channelLogoUrl: String? = null,
) {
    companion object {
        /**
         * Shared default with no title or logo and both dates set to zero.
         */
        val EMPTY = NowPlayingInfo()
    }
}
