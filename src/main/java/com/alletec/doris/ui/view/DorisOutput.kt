package com.alletec.doris.ui.view

import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisPlayerEvent

/**
 * Where the player UI sends what happens: the view's events (taps, scrubs, selections) and the
 * player and ad events it passes on. The app implements it; DorisGlue is the view controller's.
 */
interface DorisOutput {
    fun onViewEvent(event: DorisViewEvent?)

    fun onPlayerEvent(event: DorisPlayerEvent?)

    fun onAdEvent(event: DorisAdEvent?)
}
