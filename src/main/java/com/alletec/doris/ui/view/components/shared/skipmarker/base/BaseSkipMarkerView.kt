/*
 * Shows one skip button over playback while the position lies inside a marker's time range,
 * reading markers and toggles from the view model. A subclass calls initialize with its layout.
 * After that, each updatePosition call picks at most one marker, and setActiveMarker fades the
 * button's text in or out and reports the change to output. The activeMarker field is shared
 * state: the click handler acts on it, and nothing changes unless a newly chosen marker differs
 * from it.
 */
package com.alletec.doris.ui.view.components.shared.skipmarker.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alletec.doris.ui.R
import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.ui.entity.marker.WatchFromStartMarker
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

abstract class BaseSkipMarkerView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {
    
    var skipButton: TextView? = null
        private set
    var output: ISkipMarkerComponent.Output? = null
    private var activeMarker: Any? = null
    
    private val skipMarkers: List<SkipMarker>?
        get() = viewModel.metadataViewModel?.skipMarkers
    
    private val watchFromStartMarker: WatchFromStartMarker?
        get() = viewModel.metadataViewModel?.watchFromStartMarker
    
    private val isWatchFromStartMarkerEnabled: Boolean
        get() = viewModel.togglesViewModel?.isWatchFromStartMarkerEnabled ?: false
    
    /**
     * Must run before updatePosition, because skipButton stays null until then and setActiveMarker
     * returns at once. The layout must contain skipMarkTextView.
     */
    protected fun initialize(layoutResource: Int) {
        val root = LayoutInflater.from(context).inflate(layoutResource, this)
        skipButton = root.findViewById(R.id.skipMarkTextView)
        
        skipButton?.visibility = View.GONE
        skipButton?.setOnClickListener {
            // Setting hasShown stops updatePosition from picking the watch-from-start marker
            // again. A skip marker is handed to output unchanged.
            activeMarker?.let { marker ->
                when (marker) {
                    is WatchFromStartMarker -> {
                        marker.hasShown = true
                        output?.onWatchFromStartMarkerTap()
                    }
                    is SkipMarker -> {
                        output?.onSkipMarkerTap(marker)
                    }
                }
            }
            // This hides at once, without animation, but leaves activeMarker set. Later updates
            // inside the same marker then hit the equality check and do not bring the button back;
            // leaving the marker still reports it inactive.
            skipButton?.visibility = View.GONE
        }
    }
    
    /**
     * Ranges are half-open: a marker from 10000 to 20000 matches at 10000 but not at 20000. An
     * unshown, enabled watch-from-start marker wins over any skip marker.
     */
    fun updatePosition(currentPosition: Long) {
        // Check watch from start marker first
        val watchMarker = watchFromStartMarker?.takeIf {
            !it.hasShown &&
            isWatchFromStartMarkerEnabled &&
            it.startTimeMs <= currentPosition &&
            currentPosition < it.endTimeMs
        }
        
        if (watchMarker != null) {
            setActiveMarker(watchMarker)
            return
        }
        
        // Check skip markers
        val skipMarker = skipMarkers?.find {
            it.startTimeMs <= currentPosition && currentPosition < it.endTimeMs
        }
        
        setActiveMarker(skipMarker)
    }
    
    private fun setActiveMarker(marker: Any?) {
        val skipButton = skipButton ?: return
        
        // Compares with equals, so repeated ticks inside the same marker do nothing and the
        // animations are not restarted.
        if (marker == activeMarker) return
        
        // If transitioning from watch from start marker, mark it as shown
        (activeMarker as? WatchFromStartMarker)?.hasShown = true
        
        activeMarker = marker
        
        if (marker == null) {
            output?.onSkipMarkerActive(false)
            if (skipButton.visibility == View.VISIBLE) {
                hideWithAnimation(skipButton)
            }
            return
        }
        
        // A visible button means one marker is replacing another directly. The text is set only
        // after the fade-out ends, and getButtonText reads activeMarker at that moment.
        if (skipButton.visibility == View.VISIBLE) {
            hideWithAnimation(skipButton) {
                skipButton.text = getButtonText()
                showWithAnimation(skipButton)
                output?.onSkipMarkerActive(true)
            }
        } else {
            skipButton.text = getButtonText()
            showWithAnimation(skipButton)
            output?.onSkipMarkerActive(true)
        }
    }
    
    /**
     * Any other type returns null, which leaves the button without text.
     */
    private fun getButtonText(marker: Any? = activeMarker): String? {
        if (marker is SkipMarker) {
            return viewModel.skipMarkerViewModel.localizedTitle(marker)
        }
        if (marker is WatchFromStartMarker) {
            return translation["watchFromStart"]
        }
        return null
    }
    
    /**
     * Fades out over 300 ms, then hides the view and restores alpha to 1 before running onEnd.
     */
    private fun hideWithAnimation(view: View, onEnd: (() -> Unit)? = null) {
        view.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                view.visibility = View.GONE
                view.alpha = 1f
                onEnd?.invoke()
            }
            .start()
    }
    
    /**
     * Starting from alpha 0 makes the fade run from fully transparent each time.
     */
    private fun showWithAnimation(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
    }
}
