package com.alletec.doris.ui.view.components.vr.playlist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * The VR bottom view under the time bar: holds the playlist an embedded plugin gives. It expands
 * while the controller's pointer is over it, and any pointer movement or press inside it counts as
 * an interaction.
 */
@SuppressLint("ViewConstructor")
class VrBottomView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    var onExpandStateChanged: ((Boolean) -> Unit)? = null

    private var onInteraction: (() -> Unit)? = null
    private var isExpanded = false

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_tv_bottom_view, this, true)
    }

    fun setOnInteraction(action: (() -> Unit)?) {
        onInteraction = action
    }

    /** Shows [embeddedView] as the only content; null leaves the view empty. */
    fun setEmbeddedView(embeddedView: ViewGroup?) {
        removeAllViews()
        embeddedView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            addView(it)
        }
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_HOVER_ENTER -> setExpanded(true)
            MotionEvent.ACTION_HOVER_EXIT -> setExpanded(false)
        }
        onInteraction?.invoke()
        return super.dispatchHoverEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        onInteraction?.invoke()
        return super.dispatchTouchEvent(event)
    }

    private fun setExpanded(expanded: Boolean) {
        if (expanded == isExpanded) return
        isExpanded = expanded
        onExpandStateChanged?.invoke(expanded)
    }
}
