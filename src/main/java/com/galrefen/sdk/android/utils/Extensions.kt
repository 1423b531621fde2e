/*
 * Converts records between layers: HTTP response objects become source-resolver content records,
 * content records become UI entities such as annotations, skip markers and watermark images, and
 * watch contexts become beacon records. Skip markers go through both steps, losing any with an
 * unrecognised type on the way. The rest are small helpers: choosing a user agent, detecting TV
 * and right-to-left layouts, and parsing colors and integers with fixed fallbacks.
 */
package com.galrefen.sdk.android.utils

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.media3.common.util.Util

import com.alletec.doris.sdk.beacon.BeaconWatchContext
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.alletec.doris.sourceresolver.WatchContext
import com.alletec.doris.sourceresolver.data.ContentAnnotation
import com.alletec.doris.sourceresolver.data.ContentSkipMarker
import com.alletec.doris.sourceresolver.data.ContentWatermark
import com.alletec.doris.ui.entity.annotation.Annotation
import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.ui.entity.watermark.WatermarkImage
import com.alletec.doris.utils.HttpUtils
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.galrefen.sdk.android.GalrefenSdk

fun ContentAnnotation.toAnnotation() =
    Annotation.Builder()
        .setName(title)
        .setThumbnailUrl(imageUrl)
        .setPosition(positionMs)
        .build()

fun List<ContentAnnotation>.toAnnotations() = map { it.toAnnotation() }

fun List<ContentSkipMarker>.toSkipMarkers() = map { it.toSkipMarker() }

fun ContentSkipMarker.toSkipMarker() = SkipMarker(
    startTimeMs,
    endTimeMs,
    when (type) {
        ContentSkipMarker.Type.SKIP_INTRO -> SkipMarker.Type.INTRO
        ContentSkipMarker.Type.SKIP_CREDITS -> SkipMarker.Type.CREDITS
        ContentSkipMarker.Type.SKIP_RECAP -> SkipMarker.Type.RECAP
        ContentSkipMarker.Type.SKIP_CUSTOM -> SkipMarker.Type.CUSTOM
    },
    title,
    titleLocalizations,
)

fun HttpResponse.SkipMarker.toContentSkipMarker(): ContentSkipMarker? {
    // An unrecognised type string is logged and the marker is dropped by returning null rather
    // than failing the whole list.
    val type = ContentSkipMarker.Type.from(skipMarkerType) ?: run {
        LogInstrumentation.w(GalrefenSdk.TAG, "Dropping skip marker with unknown type: $skipMarkerType")
        return null
    }
    return ContentSkipMarker(
        startTimeMs = startTimeMs,
        endTimeMs = stopTimeMs,
        type = type,
        title = title,
        titleLocalizations = titleLocalizations?.associate { titleLocalization ->
            titleLocalization.language to titleLocalization.value
        }
    )
}

fun Array<HttpResponse.SkipMarker>?.toContentSkipMarkers(): List<ContentSkipMarker>? {
    // Sorted by start before conversion, so starts 30000 and 0 come out as 0 then 30000; markers
    // with unknown types are then removed, and a null array returns null.
    return this?.sortedBy { it.startTimeMs }?.mapNotNull {
        it.toContentSkipMarker()
    }
}

fun List<WatchContext>?.toBeaconWatchContextList(): List<BeaconWatchContext>? {
    return this?.map {
        // A null type gives a null type string; otherwise the raw value is uppercased.
        BeaconWatchContext(it.id, it.type?.rawValue?.uppercase())
    }
}

fun ApiConfig?.getUserAgent(context: Context): String =
    this?.userAgent ?: HttpUtils.getDorisUserAgent(context, "ExoDoris")

val Context.isTv: Boolean
    get() = Util.isTv(this)

fun HttpResponse.Watermark.toContentWatermark(): ContentWatermark {
    return ContentWatermark(
        imageUrl,
        display.dimension,
        position,
        display.percentage
    )
}

fun ContentWatermark.toWatermarkImage() = WatermarkImage(
    imageUrl,
    position,
    dimension,
    percentage,
)

/**
 * Any exception from parsing, for example for "#zz0000", yields Color.BLACK instead of
 * propagating.
 */
fun String?.toColorInt() = try {
    Color.parseColor(this)
} catch (e: Exception) {
    Color.BLACK
}

val Context.isRtl: Boolean get() = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

/**
 * "12" gives 12, while null, "" or "1.5" give 0.
 */
fun String?.toIntOrZero(): Int = this?.toIntOrNull() ?: 0
