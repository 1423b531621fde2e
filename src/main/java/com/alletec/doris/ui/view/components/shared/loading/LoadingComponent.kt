package com.alletec.doris.ui.view.components.shared.loading

import android.os.Handler
import android.os.Looper
import com.alletec.doris.ui.view.components.shared.loading.base.BaseLoadingComponent

/**
 * Shows the spinner only once buffering has lasted [SHOW_DELAY_MS], so short stalls don't flash
 * it; hide cancels a pending show.
 */
class LoadingComponent(view: LoadingView) : BaseLoadingComponent<LoadingView>(view) {

    private val handler = Handler(Looper.getMainLooper())
    private val showNow = Runnable { super.show() }

    override fun show() {
        handler.removeCallbacks(showNow)
        handler.postDelayed(showNow, SHOW_DELAY_MS)
    }

    override fun hide() {
        handler.removeCallbacks(showNow)
        super.hide()
    }

    override fun onDetached() {
        super.onDetached()
        handler.removeCallbacks(showNow)
    }

    companion object {
        const val SHOW_DELAY_MS = 2_000L
    }
}
