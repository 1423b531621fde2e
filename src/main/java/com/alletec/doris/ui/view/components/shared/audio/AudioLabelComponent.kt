/*
 * Delays showing the audio label by posting the base show() to the main looper after 500 ms.
 * hide() and detaching both cancel a pending post, so a late callback cannot reveal the label
 * after it was hidden.
 */
package com.alletec.doris.ui.view.components.shared.audio

import android.os.Handler
import android.os.Looper
import com.alletec.doris.ui.view.components.shared.audio.base.BaseAudioLabelComponent

internal class AudioLabelComponent(view: AudioLabelView) : BaseAudioLabelComponent<AudioLabelView>(view) {

    private val handler = Handler(Looper.getMainLooper())
    private var showRunnable: Runnable? = null

    override fun show() {
        // Removing the earlier post first means repeated show() calls restart the 500 ms wait
        // instead of stacking several shows.
        cancelShowRunnable()
        val runnable = Runnable { super.show() }
        handler.postDelayed(runnable, FALLBACK_DELAY)
        showRunnable = runnable
    }

    override fun hide() {
        cancelShowRunnable()
        super.hide()
    }

    override fun onDetached() {
        super.onDetached()
        cancelShowRunnable()
    }

    private fun cancelShowRunnable() {
        showRunnable?.let { handler.removeCallbacks(it) }
        showRunnable = null
    }

    private companion object {
        // Delay before the label is shown.
        private const val FALLBACK_DELAY = 500L
    }
}
