package com.alletec.doris.ui.view.plugin.vr

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewStateListener

/**
 * The headset's back button while the VR controls show: it goes to [Output.onBack] (the controller
 * hides the controls) instead of leaving the screen. With the controls hidden, back goes on to the
 * activity as usual. Attached while the player view is in a window.
 */
class ViewBackPressPlugin(private val context: Context) : ViewStateListener {

    interface Output {
        fun onBack() {}
    }

    private var output: Output? = null

    private val callback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            output?.onBack()
        }
    }

    fun setOutput(output: Output?) {
        this.output = output
    }

    fun attach() {
        callback.remove()
        findActivity(context)?.onBackPressedDispatcher?.addCallback(callback)
    }

    fun detach() {
        callback.remove()
    }

    override fun onStateChanged(state: ViewState) {
        callback.isEnabled = !state.isOneOf(ViewState.UiHidden, ViewState.None)
    }

    private fun findActivity(context: Context): ComponentActivity? {
        var current: Context? = context
        while (current != null) {
            if (current is ComponentActivity) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }
}
