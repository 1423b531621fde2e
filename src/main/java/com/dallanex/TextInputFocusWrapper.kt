package com.dallanex

import android.content.Context
import android.view.KeyEvent
import android.widget.EditText

/**
 * The TextInputFocusWrapper component: a [DallaNexFocusView] around a text input. With
 * blurOnSubmit on a single-line input, Enter submits and then takes focus off the input (to the
 * wrapper when it can be focused).
 */
class TextInputFocusWrapper(context: Context) : DallaNexFocusView(context) {
    var multiline = false
    var blurOnSubmit = false
    var hasOnFocusChanged = false
    /** How focus leaves and enters the input, as the JS side numbers them; kept for it. */
    var blurType = 0
    var focusType = 0

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val handled = super.dispatchKeyEvent(event)
        val input = findFocus() as? EditText
        if (input != null && blurOnSubmit && !multiline && event.action == KeyEvent.ACTION_UP &&
            (event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
        ) {
            // Focus stays with the wrapper where it can take it, so keyboard users keep their place.
            if (isFocusable) requestFocus() else input.clearFocus()
            return true
        }
        return handled
    }
}
