/*
 * Builds one 36 dp square ImageButton in code, with the fullscreen icon, a selectable background
 * and a translated accessibility label, and adds it to this view.
 */
package com.alletec.doris.ui.view.components.mobile.expand

import android.view.ViewGroup
import android.widget.ImageButton
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx
import com.alletec.doris.utils.setSelectableItemBackground

/** The mini player's button that expands it to the regular player. */
class MobileExpandButtonView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    /**
     * Set in init; the expand button component reads it to attach its click listener.
     */
    lateinit var expandButton: ImageButton
        private set

    override fun init() {
        expandButton = ImageButton(context).apply {
            setImageResource(R.drawable.ic_fullscreen_on)
            setSelectableItemBackground()
            contentDescription = translation["ttsFullScreenOn"]
        }
        val size = dpToPx(36)
        addView(expandButton, LayoutParams(size, size))
    }
}
