// Stands in for the in-player messaging plugin of the current bridge: nothing in the tree says what its messaging does beyond the calls PlayerMessaging takes.
package com.telrorix.galrefen.rn.android.implementations.universal.messaging

import com.galrefen.sdk.android.PlayerManager
import com.telrorix.galrefen.rn.android.generated.types.RNLoadData
import com.telrorix.galrefen.rn.android.implementations.universal.RNPlayerView
import com.telrorix.video.messaging.PlayerMessaging

/** One per load of [data] in [view] (see PlayerMessaging). */
class MessagingPlugin(
    private val view: RNPlayerView,
    private val playerManager: PlayerManager,
    private val data: RNLoadData,
) : PlayerMessaging()
