/*
 * Builds the key-value property maps that two analytics integrations receive, drawing on player
 * settings, the API config, content metadata and the user id read from the auth token. Each create
 * method is stateless and independent of the other. Values may be null, so whatever consumes the
 * maps must accept null entries.
 */
package com.galrefen.sdk.android.source.analytics

import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.galrefen.sdk.android.settings.PlayerSettings
import com.galrefen.sdk.android.utils.JwtDecoder

internal class AnalyticsPropertiesFactory constructor(
    private val playerSettings: PlayerSettings,
    private val apiConfig: ApiConfig
) {
    private companion object {
        const val PLAYER_NAME = "Galrefen SDK - Android Mobile"
        const val PLAYER_VERSION = "2.9.4"
    }

    /**
     * playerName and playerVersion come from muxConfig when it holds a non-null entry for that
     * key, otherwise from the constants. The title is sent only when showMuxTitles is on and is
     * null otherwise. videoStreamType follows isLive, so isLive=true gives "live" and false gives
     * "on-demand".
     */
    fun createMuxProperties(authToken: String, metadata: ContentMetadata): Map<String, Any?> {
        return mapOf(
            "envKey" to playerSettings.muxKey,
            "viewerUserId" to JwtDecoder.getUserId(authToken),
            "playerName" to (playerSettings.playerConfig.muxConfig?.get("playerName") ?: PLAYER_NAME),
            "playerVersion" to (playerSettings.playerConfig.muxConfig?.get("playerVersion") ?: PLAYER_VERSION),
            "subPropertyId" to apiConfig.realm,
            "videoId" to metadata.id,
            "videoTitle" to if (playerSettings.showMuxTitles) metadata.title else null,
            "videoIsLive" to metadata.isLive,
            "videoStreamType" to if (metadata.isLive) "live" else "on-demand",
        )
    }

    /**
     * Unlike the other map, the player name and version here are always the constants, and any
     * muxConfig overrides are ignored. The url is passed through as given, even when it is null.
     */
    fun createConvivaProperties(
        authToken: String,
        metadata: ContentMetadata,
        url: String?
    ): Map<String, Any?> {
        return mapOf(
            "url" to url,
            "customerKey" to playerSettings.convivaKey,
            "title" to metadata.title,
            "playerVersion" to PLAYER_VERSION,
            "playerName" to PLAYER_NAME,
            "viewerId" to JwtDecoder.getUserId(authToken),
            "isLive" to metadata.isLive,
            "debug" to playerSettings.convivaDebug,
            "debugProxyUrl" to playerSettings.convivaDebugProxyUrl,
        )
    }
}
