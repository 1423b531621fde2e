package com.alletec.doris.service

import com.alletec.doris.sourceresolver.WatchContext
import java.io.Serializable

/** Playback beacons (heartbeats) sent while content plays. */
interface BeaconService {

    enum class BeaconContextType(val value: Int) { STANDARD(0), HERO_PREVIEW(1), BUCKET_PREVIEW(2) }

    /** Where the playback was started from: the kind of view and the collections it came through. */
    data class BeaconContext @JvmOverloads constructor(
        val viewType: BeaconContextType = BeaconContextType.STANDARD,
        val collectionRelationsTrace: List<WatchContext>? = null
    ) : Serializable {
        val type: BeaconContextType get() = viewType
        val watchContextList: List<WatchContext>? get() = collectionRelationsTrace

        companion object {
            @JvmStatic
            fun fromValue(value: Int): BeaconContext =
                BeaconContext(BeaconContextType.entries.firstOrNull { it.value == value } ?: BeaconContextType.STANDARD)
        }
    }

    enum class BeaconError { UNKNOWN, GEO_RESTRICTED, ACCESS_FORBIDDEN, CONFLICT_ANOTHER_SESSION }

    /** What is watched, as the heartbeat's action names it. */
    enum class BeaconAction(val value: String) { VOD("VOD"), LIVE("LIVE") }

    fun interface ErrorCallback {
        fun onFatalError(error: BeaconError)
    }

    /** Starts the heartbeats of a playback; a fatal answer (401, 403, 409) ends them through [callback]. */
    fun start(
        contentId: String,
        isLive: Boolean,
        playWhenReady: Boolean,
        actionType: BeaconAction,
        beaconContext: BeaconContext?,
        callback: ErrorCallback
    )

    fun playing()
    fun paused()
    fun stop()
    fun update(progress: Long)
}
