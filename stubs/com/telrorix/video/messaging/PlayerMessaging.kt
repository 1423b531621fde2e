// Stands in for what the two bridges' in-player messaging plugins share: nothing in the tree says what their messaging does beyond the calls below.
package com.telrorix.video.messaging

import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.ui.view.DorisViewEvent

/** Started and stopped per load and handed the view's and player's events; no messaging service exists here, so it shows nothing. */
open class PlayerMessaging {
    fun start() {}

    fun stop() {}

    fun onViewEvent(event: DorisViewEvent?) {}

    fun onPlayerEvent(event: DorisPlayerEvent?) {}
}
