/*
 * Hosts an optional embedded view group inside the TV bottom view and reports when focus enters or
 * leaves it. The constructor places the embedded view. Attaching registers a global focus listener
 * on the view tree and detaching removes it, so focus reports arrive only while attached. The
 * listener walks up the parents of the newly focused view to decide whether that view lies inside.
 * A private flag limits the callbacks to real transitions.
 */
package com.alletec.doris.ui.view.components.tv.playlist

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.alletec.doris.ui.view.components.shared.playlist.base.BaseBottomViewComponent

class TvBottomViewComponent(
    view: TvBottomView,
    embeddedView: ViewGroup?
) : BaseBottomViewComponent<TvBottomView>(view) {

    private var hasFocus = false

    var onFocusStateChanged: ((Boolean) -> Unit)? = null

    init {
        setEmbeddedView(embeddedView)
    }

    override fun setEmbeddedView(embeddedView: ViewGroup?) {
        with(view) {
            // Clears any view embedded before, so passing null leaves the container empty.
            removeAllViews()
            embeddedView?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                addView(it)
            }
        }
    }

    override fun onAttached() {
        super.onAttached()
        view.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusChangeListener)
    }

    override fun onDetached() {
        super.onDetached()
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusChangeListener)
    }

    private fun isDescendantOf(parent: View, child: View?): Boolean {
        var current = child
        while (current != null) {
            if (current == parent) return true
            current = current.parent as? View
        }
        return false
    }

    private val globalFocusChangeListener =
        ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
            val isInside = isDescendantOf(view, newFocus)
            when {
                // Fires only when the state changes, so moving focus between two children inside
                // sends nothing.
                isInside && !hasFocus -> {
                    hasFocus = true
                    onFocusStateChanged?.invoke(true)
                }
                !isInside && hasFocus -> {
                    hasFocus = false
                    onFocusStateChanged?.invoke(false)
                }
            }
        }
}
