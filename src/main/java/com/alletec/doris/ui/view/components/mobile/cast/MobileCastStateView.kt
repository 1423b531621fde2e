/*
 * Turns the cast connection state into a translated status label, inflated from
 * component_cast_state. Subclasses may supply their own label and init instead. It reads the state
 * again whenever the video type changes.
 */
package com.alletec.doris.ui.view.components.mobile.cast

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.alletec.doris.chromecast.CastState
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

open class MobileCastStateView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    private lateinit var _label: TextView
    /**
     * Subclasses override this getter, so updateState uses their label and _label may stay unset.
     */
    protected open val label: TextView get() = _label

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_cast_state, this)
        _label = findViewById(R.id.text_view_state)
    }

    open fun updateState(state: CastState) {
        // CONNECTED and PLAYING share the connected text, and every other state clears the label
        // to null.
        when (state) {
            CastState.CONNECTING -> label.text = translation["connectingToChromecast"]
            CastState.CONNECTED, CastState.PLAYING -> label.text = translation["connectedToChromecast"]
            else -> label.text = null
        }
    }

    override fun onVideoTypeChanged(videoType: VideoType) {
        val castState = viewModel.castStateViewModel.castState
        updateState(castState)
    }
}
