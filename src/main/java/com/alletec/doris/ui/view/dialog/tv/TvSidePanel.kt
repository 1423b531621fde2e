package com.alletec.doris.ui.view.dialog.tv

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes
import com.alletec.doris.ui.R

/**
 * A full-height panel at the end of the screen over the player view, for the TV settings and
 * information dialogs. It is a focusable popup, so the D-pad moves inside it and Back closes it.
 */
abstract class TvSidePanel(private val parentView: View, @LayoutRes layoutRes: Int) : PopupWindow(
    LayoutInflater.from(parentView.context).inflate(layoutRes, null),
    parentView.resources.getDimensionPixelSize(R.dimen.tv_dialog_panel_width),
    ViewGroup.LayoutParams.MATCH_PARENT,
    true
) {
    protected fun showPanel() {
        showAtLocation(parentView, Gravity.TOP or Gravity.END, 0, 0)
    }
}
