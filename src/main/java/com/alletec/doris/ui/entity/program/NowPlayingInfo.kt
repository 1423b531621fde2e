package com.alletec.doris.ui.entity.program

data class NowPlayingInfo(
    val title: String? = null,
    val startDate: Long = 0,
    val endDate: Long = 0,
    val channelLogoUrl: String? = null,
    val secondaryTitle: String? = null,
) {
    companion object {
        /**
         * Shared default with no title, secondary title or logo and both dates set to zero.
         */
        val EMPTY = NowPlayingInfo()
    }
}
