/*
 * Drives a compact time bar that mirrors playback progress and shows a popup preview above it
 * while seeking. updatePosition stores the window start, position and duration, and later calls
 * such as updateRelativePosition, the preview methods and createPositionText read those stored
 * values, so it should run before a preview is shown. Both public preview paths, bitmap or
 * annotation, end in the private showPreview. That method maps a millisecond position to an x
 * coordinate along the bar and places the popup, its label and two indicator views there.
 * Annotations are filtered to rectangles and copied before reaching the bar, and hidePreview
 * removes everything showPreview displays.
 */
package com.alletec.doris.ui.view.components.mobile.timebar

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.view.isVisible
import androidx.media3.common.C.TIME_UNSET
import androidx.media3.common.util.UnstableApi
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.entity.annotation.Annotation
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.DateTimeUtils
import com.alletec.doris.utils.dpToPx
import java.util.Formatter
import java.util.Locale

@UnstableApi
@SuppressLint("ViewConstructor")
internal class MinibarTimeBarView(
    parent: ViewGroup,
    viewModel: DorisViewModel,
) : BaseView(parent, viewModel), MobileTimeBar.OnScrubListener {

    companion object {
        /**
         * Height forced onto each copied rectangle annotation before it is handed to the time bar.
         */
        private const val ANNOTATION_HEIGHT_DP = 3.0F
    }

    private lateinit var timeBar: MobileTimeBar
    private lateinit var previewPopupWindow: PopupWindow
    private lateinit var previewView: MinibarPreviewImage

    private lateinit var verticalIndicator: View
    private lateinit var circleIndicator: View

    /**
     * The formatter writes into this builder, and both are passed together to DateTimeUtils, so
     * every label is formatted through the same pair of objects.
     */
    private val formatBuilder = StringBuilder()
    private val formatter = Formatter(formatBuilder, Locale.getDefault())

    /**
     * Stays TIME_UNSET until the first updatePosition, and showAnnotation converts annotation
     * times relative to this value.
     */
    private var windowStartTimeMs: Long = TIME_UNSET
    private var duration: Long = 0L
    private var currentPosition: Long = 0L
    /**
     * When true, updatePosition draws the bar as full, at the duration, whatever position is
     * reported.
     */
    var isOnLiveEdge: Boolean = false

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_mini_bar_time_bar, this)

        // The bar and its indicators are hidden from accessibility services as a group.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS

        timeBar = findViewById<MobileTimeBar>(R.id.time_bar).apply {
            // The scrubber handle is hidden, so the bar only shows progress.
            hideScrubber(true)
            setAnnotations(viewModel.metadataViewModel.annotations?.filterRectangle())
            setPlayedColor(viewModel.styleViewModel.accentColor)
            setAdMarkerColor(viewModel.styleViewModel.adColor)
            setPlayedAdMarkerColor(viewModel.styleViewModel.playedAdColor)
            isVisible = viewModel.mediaViewModel.videoType != VideoType.LIVE
        }

        verticalIndicator = findViewById<View>(R.id.seeking_vertical_indicator)
        circleIndicator = findViewById<View>(R.id.seeking_circle_indicator)

        previewView = MinibarPreviewImage(context)
        // The popup has a fixed size of 120 by 72 dp; showPreview uses its width for horizontal
        // placement, and its height lifts it above this view.
        previewPopupWindow = PopupWindow(
            previewView,
            dpToPx(120),
            dpToPx(72),
        )

        // Applies the same live check as the bar's visibility setting above, through the shared
        // handler.
        onVideoTypeChanged(viewModel.mediaViewModel.videoType)
    }

    fun updatePosition(
        windowStartTimeMs: Long,
        currentPosition: Long,
        duration: Long,
    ) {
        this.windowStartTimeMs = windowStartTimeMs
        this.duration = duration
        this.currentPosition = currentPosition

        // For example, on the live edge with duration 60000 and position 58000, the bar is set to
        // 60000, while the stored currentPosition keeps 58000.
        val currentValue = if (isOnLiveEdge) duration else currentPosition

        timeBar.setPosition(currentValue)
        timeBar.setDuration(duration)
        timeBar.setWindowStartTimeMs(windowStartTimeMs)
    }

    /**
     * Shifts the stored position by a signed delta and clamps it to 0..duration, so a position of
     * 5000 with a delta of -8000 ends at 0. Storing the clamped value keeps repeated steps from
     * building up past either end.
     */
    fun updateRelativePosition(milliseconds: Long) {
        currentPosition += milliseconds

        if (currentPosition < 0) {
            currentPosition = 0L

            timeBar.setPosition(0L)

            return
        }

        if (currentPosition > duration) {
            currentPosition = duration

            timeBar.setPosition(duration)

            return
        }

        timeBar.setPosition(currentPosition)
    }

    fun getTimeBar() = timeBar

    fun getDuration(): Long = duration

    fun showPreview(bitmap: Bitmap?, position: Long) {
        // if scrubber is snapped to annotation prevent showing any preview
        if (timeBar.isSnappedToAnnotation()) {
            return
        }

        previewView.showBif(bitmap)

        showPreview(position)
    }

    fun showAnnotation(annotation: Annotation?) {
        if (annotation == null) return

        // The annotation's time is converted against the stored window start.
        val position = annotation.getTimeBarPosition(windowStartTimeMs)

        previewView.showAnnotation(annotation)

        showPreview(position)
    }

    private fun showPreview(position: Long) {
        val previewWidth = previewPopupWindow.width
        val placeAtX = getViewPositionX(previewWidth, position.toFloat()).toInt()
        // With an image, the label keeps its place (translation 0). Without one, the label is
        // moved under the position even when the popup is clamped at an edge. For example, with a
        // 300 px popup, a 100 px label, scrubberStart 0 and barX 50, placeAtX is 0, the label x is
        // 0, the correction is 100, and the translation is -100.
        val correctedTextPosition = if (previewView.previewImageView.visibility == View.VISIBLE) {
            0F
        } else {
            val labelWidth = previewView.positionTextView.width
            val correction = (previewWidth - labelWidth) / 2

            (getViewPositionX(labelWidth, position.toFloat()).toInt() - placeAtX - correction).toFloat()
        }

        previewView.positionTextView.translationX = correctedTextPosition

        showOrUpdateAtAnchorTop(
            popup = previewPopupWindow,
            anchor = this,
            offsetX = placeAtX,
            offsetY = 0,
        )

        // The popup is positioned before its position text is set.
        previewView.showPosition(createPositionText(position))

        verticalIndicator.isVisible = true
        verticalIndicator.x = getViewPositionX(
            view = verticalIndicator,
            position = position.toFloat(),
        )

        circleIndicator.isVisible = true
        // The circle may go past the bar's ends so that it sits exactly on the point, while the
        // vertical line is clamped inside the bar.
        circleIndicator.x = getViewPositionX(
            view = circleIndicator,
            position = position.toFloat(),
            allowOutOfBounds = true,
        )
    }

    fun hidePreview() {
        previewPopupWindow.dismiss()
        verticalIndicator.isVisible = false
        circleIndicator.isVisible = false
    }

    fun setAnnotations(annotations: List<Annotation>?) {
        timeBar.setAnnotations(annotations?.filterRectangle())
    }

    override fun onVideoTypeChanged(videoType: VideoType) {
        timeBar.isVisible = videoType != VideoType.LIVE
    }

    /**
     * Live positions are shown as time behind the end. Duration 120000 with position 90000 gives
     * "-" followed by 30000 formatted.
     */
    private fun createPositionText(position: Long = currentPosition): String {
        return if (viewModel.mediaViewModel.videoType.isLive) {
            val timeShift = duration - position
            "-${DateTimeUtils.getStringForTime(formatBuilder, formatter, timeShift)}"
        } else {
            DateTimeUtils.getStringForTime(formatBuilder, formatter, position)
        }
    }

    private fun getViewPositionX(
        view: View,
        position: Float,
        allowOutOfBounds: Boolean = false,
    ): Float {
        return getViewPositionX(view.width, position, allowOutOfBounds)
    }

    private fun getViewPositionX(
        viewWidth: Int,
        position: Float,
        allowOutOfBounds: Boolean = false,
    ): Float {
        // These coordinates are in the time bar's parent space, from its x plus its width and
        // paddings.
        val scrubberStart: Float = timeBar.x
        val scrubberEnd: Float = scrubberStart + timeBar.width
        val startX = scrubberStart + timeBar.paddingLeft
        val endX = scrubberEnd - timeBar.paddingRight
        // Unless the bar turns scrubber padding off, 16 dp is reserved, half at each end.
        val scrubberSize = if (timeBar.scrubberPaddingDisabled) {
            0
        } else {
            dpToPx(16)
        }
        val availX = endX - startX - scrubberSize
        // With startX 0, endX 1000 and no scrubber size, position 30000 of a 60000 duration gives
        // barX 500. The view is then centred on that point.
        val barX = startX + scrubberSize / 2 + availX * (position / duration)
        val newX = barX - viewWidth / 2

        return if (allowOutOfBounds) {
            newX
        } else {
            // Keeps the whole view inside the bar's outer bounds.
            newX.coerceIn(scrubberStart, scrubberEnd - viewWidth)
        }
    }

    /**
     * Working on copies means setting rectangleHeight leaves the caller's annotations untouched.
     */
    private fun List<Annotation>.filterRectangle(): List<Annotation> {
        return filter { it.type == Annotation.Type.RECTANGLE }
            .map { it.copy() }
            .onEach { it.rectangleHeight = ANNOTATION_HEIGHT_DP }
    }

    /**
     * Rebuilds the annotation field by field through its Builder.
     */
    private fun Annotation.copy(): Annotation {
        return Annotation.Builder()
            .setType(type)
            .setVerticalPosition(verticalPosition)
            .setHorizontalPosition(horizontalPosition)
            .setPosition(position)
            .setLiveTimestamp(liveTimestamp)
            .setMarginVerticalDp(marginVerticalDp)
            .setShowOnFullScreenOnly(isShowOnFullScreenOnly)
            .setScrubSticky(isScrubSticky)
            .setClickable(isClickable)
            .setCanDrawOutsideBounds(isCanDrawOutsideBounds)
            .setMinWidthInDp(minWidthInDp)
            .setName(name)
            .setThumbnailUrl(thumbnailUrl)
            .setRectangleHeight(rectangleHeight)
            .setDrawableResId(drawableResId)
            .setDrawableSizeInDp(drawableSizeInDp)
            .setText(text)
            .setTextSizeSp(textSizeSp)
            .setTextColor(textColor)
            .build()
    }

    private fun showOrUpdateAtAnchorTop(
        popup: PopupWindow,
        anchor: View,
        offsetX: Int,
        offsetY: Int,
    ) {
        val location = IntArray(2)

        // Screen coordinates are needed because showAtLocation places the popup in screen space.
        anchor.getLocationOnScreen(location)

        val anchorX = location[0]
        val anchorY = location[1]

        val x = anchorX + offsetX
        // Subtracting the popup height puts the popup's bottom edge at the anchor's top.
        val y = anchorY - popup.height + offsetY

        // While the popup is open, repeated calls during seeking move it with update rather than
        // opening it again.
        if (popup.isShowing) {
            popup.update(x, y, popup.width, popup.height)
        } else {
            popup.showAtLocation(anchor, Gravity.TOP or Gravity.START, x, y)
        }
    }
}
