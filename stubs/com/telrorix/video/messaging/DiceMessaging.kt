// Stands in for the in-player messaging plugin of the older bridge: nothing in the tree says what its messaging does beyond the calls PlayerMessaging takes.
package com.telrorix.video.messaging

import com.galrefen.sdk.android.PlayerManager
import com.telrorix.video.RNDicePlayerView
import com.telrorix.video.props.RNVideoData

/** One per load of [videoData] in [messagingEmitter] (see PlayerMessaging). */
class DiceMessaging(
    private val messagingEmitter: RNDicePlayerView,
    private val playerManager: PlayerManager,
    private val videoData: RNVideoData,
) : PlayerMessaging()
