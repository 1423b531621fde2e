package com.alletec.doris.chromecast.util

import android.content.Context
import android.util.Log
import androidx.media3.common.endeavor.LimitedSeekRange
import com.alletec.doris.chromecast.CastState
import com.alletec.doris.chromecast.customdata.CastCustomData
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.WatchContext
import com.alletec.doris.sourceresolver.WatchContext.ContextType
import com.alletec.doris.sourceresolver.WatchContext.WatchlistContext
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.gson.Gson
import kotlin.jvm.JvmStatic

/**
 * Utility object for Cast-related operations.
 *
 * This utility class provides helper methods for interacting with Google Cast API,
 * including obtaining Cast context, checking Cast state, and handling Cast-related
 * operations.
 *
 * The class includes:
 *
 *  * [obtainCastContext] - Safely obtain the CastContext instance
 *  * [getCurrentCastState] - Get the current Cast connection state
 *  * [onSeekComplete] - Add callback for seek completion
 *
 */
object CastUtil {
    /**
     * Built on first use by parseCastCustomData.
     */
    private val gson by lazy { Gson() }

    /**
     * Safely obtain the CastContext instance.
     *
     * This method attempts to get the shared CastContext instance. If the Cast framework
     * is not available (e.g., on devices without Google Play Services), it returns null
     * instead of throwing an exception.
     *
     * Note: The CastContext may not be available on all devices. Always check for null
     * before using it.
     *
     * @param context The context to get the CastContext from.
     * @return The CastContext instance, or null if not available.
     */
    @JvmStatic
    fun obtainCastContext(context: Context): CastContext? =
        try {
            CastContext.getSharedInstance(context)
        } catch (exception: Exception) {
            Log.w("CastUtil", "obtainCastContext null, Play Services not available.")
            null
        }

    /**
     * Get the current Cast connection state.
     *
     * This method retrieves the current state of the Cast connection. It first obtains
     * the CastContext, then checks if Google Play Services is available and returns
     * the CastContext's current state.
     *
     * The returned state indicates whether the Cast framework is available and if
     * any devices are currently discovered.
     *
     * @param context The context to use for obtaining the CastContext.
     * @return The current Cast state.
     */
    @JvmStatic
    fun getCurrentCastState(context: Context): CastState =
        obtainCastContext(context)?.let { castContext ->
            try {
                // Play Services availability is checked even though a CastContext was obtained.
                // When it is unavailable, the context's own state is ignored.
                val isPlayServiceEnabled =
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                        ConnectionResult.SUCCESS
                if (isPlayServiceEnabled) {
                    CastState.from(castContext.castState)
                } else {
                    // This same fallback state is returned when Play Services is unavailable, when
                    // the check throws, and when no CastContext exists.
                    CastState.from(1)
                }
            } catch (exception: Exception) {
                Log.e("CastUtil", "Failed to get current Cast state", exception)
                CastState.from(1)
            }
        } ?: CastState.from(1)

    /**
     * Add a callback to be invoked when a seek operation completes.
     *
     * This method attaches a result callback to a PendingResult from a seek operation.
     * [onSuccess] is invoked if and only if the seek operation completes successfully
     * (i.e., [com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult.getStatus]
     * returns a success status).
     *
     * The method returns the same receiver object (or null) for chaining convenience.
     *
     * @param onSuccess Callback to invoke when seek completes successfully.
     * @param onError Callback to invoke when seek fails.
     * @return The same receiver object for chaining.
     */
    internal fun PendingResult<RemoteMediaClient.MediaChannelResult>?.onSeekComplete(
        onSuccess: () -> Unit,
        onError: ((message: String) -> Unit)? = null,
    ) = apply {
        // With a null receiver no callback is registered, neither lambda is ever invoked, and null
        // is returned.
        this?.setResultCallback(
            object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
                    if (result.status.isSuccess) {
                        onSuccess()
                    } else {
                        // A missing status message is passed on as an empty string.
                        onError?.invoke(result.status.statusMessage.orEmpty())
                    }
                }
            },
        )
    }

    /**
     * Returns null when the client has no media info. The watch context and seek range come from
     * the media's custom data and are null when it is absent or unparseable.
     */
    internal fun RemoteMediaClient.createResolvableSource(): ResolvableSource? =
        mediaInfo?.let { mediaInfo ->
            val castCustomData = mediaInfo.parseCastCustomData()
            val contextType =
                castCustomData
                    ?.watchContext
                    ?.let { watchContext ->
                        val type =
                            ContextType.entries
                                .find { it.rawValue == watchContext.type }
                        // Only watchlist contexts carry the owner external id.
                        if (type == ContextType.WATCHLIST) {
                            WatchlistContext(
                                watchContext.id,
                                watchContext.ownerExternalId,
                            )
                        } else {
                            WatchContext(
                                type,
                                watchContext.id,
                            )
                        }
                    }
            val seekRange =
                castCustomData
                    ?.seekableRangeLimits
                    ?.let { seekableRangeLimits ->
                        LimitedSeekRange.create(
                            seekableRangeLimits.startMs,
                            seekableRangeLimits.endMs,
                        )
                    }
            // Any seek range limits mark the source as live, whatever the declared stream type.
            val isLive = seekRange != null || mediaInfo.streamType == MediaInfo.STREAM_TYPE_LIVE
            ResolvableSource
                .Builder()
                .setId(mediaInfo.contentId)
                .setIsLive(isLive)
                .setWatchContext(contextType)
                .setLimitedSeekRange(seekRange)
                .build()
        }

    /**
     * Returns null when there is no custom data or when Gson fails to parse it. A parse failure is
     * logged and not rethrown.
     */
    fun MediaInfo.parseCastCustomData(): CastCustomData? =
        customData?.toString()?.let { jsonString ->
            runCatching {
                gson.fromJson(jsonString, CastCustomData::class.java)
            }.onFailure {
                Log.e("CastUtil", "Get CastCustomData error")
            }.getOrNull()
        }
}
