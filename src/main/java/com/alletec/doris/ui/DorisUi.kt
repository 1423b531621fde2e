package com.alletec.doris.ui

import com.alletec.doris.SimpleDorisPlayer
import com.alletec.doris.entity.Source
import com.alletec.doris.ui.view.BaseViewController
import com.alletec.doris.ui.view.host.BasePlayerView
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout

/**
 * Root entity that provides reference to the created ui's root player view and all related classes.
 *
 * Typically used to get [view] so that it can be added to the app's view hierarchy.
 */
class DorisUi internal constructor(
    /**
     * The UI's root player view for use by the app as part of its view hierarchy.
     */
    val view: DorisCoordinatorLayout,
    val playerView: BasePlayerView<*>,
    val viewController: BaseViewController<*>,
    val glue: DorisGlue,
) {

    /**
     * Starts null; until setPlayer supplies a player, load does nothing.
     */
    private var player: SimpleDorisPlayer? = null

    /**
     * Passing null detaches the player, so later load calls become no-ops.
     */
    fun setPlayer(player: SimpleDorisPlayer?) {
        this.player = player
    }

    /**
     * Loads the provided source to the player.
     */
    fun load(source: Source) {
        // Ignored when no player is set; the source is not kept for later.
        player?.load(source)
    }

    /**
     * Cleanup should be performed in this method to avoid memory leaks.
     */
    fun onDestroy() {
        // Only the view controller is told; glue and playerView get nothing here.
        viewController.onDestroy()
    }

    /**
     * Resources should be initialized in this method when ready for use, such as time-consuming network-related
     * initializations.
     */
    fun onStart() {
        viewController.onStart()
    }

    /**
     * Resources no longer needed while not in the foreground should be cleaned up in this method.
     */
    fun onStop() {
        viewController.onStop()
    }
}
