/*
 * On show, loads the countdown view's thumbnail and starts its countdown, reporting the end to
 * output; on hide, stops the countdown.
 */
package com.alletec.doris.ui.view.components.mobile.countdown

internal class MobileCountdownComponent(
    view: CountdownView,
) : BaseCountdownComponent<CountdownView>(view = view) {

    override fun show() {
        super.show()

        view.loadThumbnail()
        view.startCountdown {
            output.onCountdownEnd()
        }
    }

    override fun hide() {
        super.hide()

        view.stopCountdown()
    }
}
