package com.alletec.doris.ui.view.components.shared.timebar.base

import android.graphics.Bitmap

import com.alletec.doris.ui.entity.annotation.Annotation

/**
 * The contract between a time bar and its host. Input carries position, buffer, ad markers,
 * annotations and preview bitmaps into the bar. Output reports scrubbing, going to live, snapping
 * to an annotation and label-format switches. Each method defaults to an empty body.
 */
interface ITimeBarComponent {
    interface Input {
        fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {}
        fun updatePosition(windowStartTimeMs: Long, currentPosition: Long, bufferedPosition: Long, duration: Long) {}
        fun updateRelativePosition(milliseconds: Long) {}
        fun showPreview(bitmap: Bitmap?, position: Long) {}
        fun updateAdMarkers(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {}
        fun setAnnotations(annotations: List<Annotation>?) {}
        fun showAnnotation(annotation: Annotation?) {}
        fun hidePositionAboveSeekThumb() {}
    }
    
    interface Output {
        /**
         * affectControls defaults to true for callers that omit it. Kotlin overrides inherit this
         * default and cannot redeclare it.
         */
        fun onScrubStart(position: Long, duration: Long, affectControls: Boolean = true) {}
        fun onScrubMove(position: Long, duration: Long) {}
        fun onScrubStop(position: Long, duration: Long, affectControls: Boolean = true) {}
        fun onGoToLive() {}
        fun onSnappedToAnnotation(annotation: Annotation?) {}
        fun onSwitchTimeLabelFormat() {}
    }
}
