/*
 * Builds ContentMetadata from the remote media client's current media info and its extended custom
 * data, and passes it to a callback. The last metadata sent and the last VTT annotation source are
 * cached. A changed source, or cached metadata without annotations, starts an asynchronous VTT
 * parse on the IO scheduler, and the callback then runs on the main thread. Otherwise the cached
 * annotations are reused and the callback runs at once. The callback gets null when nothing usable
 * is loaded, or when the new metadata equals the last one sent.
 */
package com.alletec.doris.chromecast.metadata

import com.alletec.doris.annotation.VttAnnotationParserImpl
import com.alletec.doris.annotation.VttAnnotationSource
import com.alletec.doris.sourceresolver.data.ContentAnnotation
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

internal class CastMetadataFetcher {
    /**
     * Last metadata sent; it serves both for the change check and as the annotation cache.
     */
    private var prevContentMetadata: ContentMetadata? = null
    /**
     * Source of the most recent parse started; a result for any other source is dropped.
     */
    private var prevVttAnnotationSource: VttAnnotationSource? = null

    private val gson = Gson()
    private val vttAnnotationParser = VttAnnotationParserImpl()

    fun fetchContentMetadata(
        remoteMediaClient: RemoteMediaClient?,
        callback: (ContentMetadata?) -> Unit
    ) {
        val mediaInfo = remoteMediaClient?.mediaStatus?.mediaInfo
        val mediaId = mediaInfo?.contentId
        val isLive = remoteMediaClient?.isLiveStream == true

        // Loading or idle players, missing media info, or an empty content id yield null without
        // touching the caches.
        if (remoteMediaClient == null
            || mediaInfo == null
            || mediaId.isNullOrEmpty()
            || remoteMediaClient.playerState == MediaStatus.PLAYER_STATE_LOADING
            || remoteMediaClient.playerState == MediaStatus.PLAYER_STATE_IDLE) {
            return callback(null)
        }

        val mediaMetadata = mediaInfo.metadata

        // Content Metadata from the media info
        val title = mediaMetadata?.getString(MediaMetadata.KEY_TITLE) ?: ""
        val thumbnailUrl = mediaMetadata?.getString("posterUrl") ?: ""

        // A missing extendedMetadata object falls back to "{}", so Gson returns an object with
        // unset fields instead of null.
        val extendedMetadataString = mediaInfo.customData?.optJSONObject("extendedMetadata")?.toString() ?: "{}"
        val extendedMetadata = gson.fromJson(extendedMetadataString, CastExtendedMetadata::class.java)

        val vttAnnotationSource = extendedMetadata.vttAnnotationSource
        // On the first call prevContentMetadata is null, so this is true even if the sources
        // match.
        val shouldReParseVtt = prevVttAnnotationSource != vttAnnotationSource
                || prevContentMetadata?.annotations == null

        // A stream duration of 0 or less is stored as -1.
        val contentMetadataBuilder = ContentMetadata.Builder()
            .setId(mediaId)
            .setTitle(title)
            .setDuration(mediaInfo.streamDuration
                .takeIf { it > 0 }
                ?: -1)
            .setIsLive(isLive)
            .setThumbnailUrl(thumbnailUrl)
            .setBifsUrl(extendedMetadata.thumbnailsBifUrl)
            .setSkipMarkers(CastSkipMarker.toContentSkipMarkers(extendedMetadata.castSkipMarkers))

        if (shouldReParseVtt) {
            // Recorded before the parse ends, so a repeated call with the same source reuses
            // annotations rather than starting a second parse.
            prevVttAnnotationSource = vttAnnotationSource

            val disposable = vttAnnotationParser.parse(vttAnnotationSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(emptyList()) // empty list will set as default, so failed parse vtt source will not be parsed again
                .subscribe { vttAnnotations ->
                    // A parse for a source replaced since is dropped: neither emitted nor stored.
                    if (vttAnnotationSource == prevVttAnnotationSource) {
                        callback(createNewMetadataIfChanged(contentMetadataBuilder, vttAnnotations))
                    }
                }

            // Returns here so that the callback runs only once, from the subscription.
            return
        }

        // Reuses the annotations of the last metadata sent.
        callback(createNewMetadataIfChanged(contentMetadataBuilder, prevContentMetadata?.annotations))
    }

    /**
     * Applies the annotations to the shared builder and builds the result. An equal result returns
     * null; a different one is returned and becomes the new cached metadata.
     */
    private fun createNewMetadataIfChanged(
        contentMetadataBuilder: ContentMetadata.Builder,
        vttAnnotations: List<ContentAnnotation>?
    ): ContentMetadata? = contentMetadataBuilder
        .setAnnotations(vttAnnotations)
        .build()
        .takeIf { contentMetadata -> contentMetadata != prevContentMetadata }
        ?.also { contentMetadata -> prevContentMetadata = contentMetadata }
}
