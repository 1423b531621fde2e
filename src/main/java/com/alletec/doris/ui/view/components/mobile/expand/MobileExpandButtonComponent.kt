/*
 * Forwards taps on the mini player's expand button to an Output, which is a no-op until setOutput
 * is called. EMPTY has no view, so it attaches no listener.
 */
package com.alletec.doris.ui.view.components.mobile.expand

import com.alletec.doris.ui.view.components.shared.base.BaseComponent

class MobileExpandButtonComponent(view: MobileExpandButtonView?) : BaseComponent<MobileExpandButtonView>(view) {

    private var output: IExpandButtonComponent.Output = object : IExpandButtonComponent.Output {}

    init {
        view?.expandButton?.setOnClickListener { output.onExpand() }
    }

    fun setOutput(output: IExpandButtonComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: for layouts without an expand button. */
        @JvmField
        val EMPTY = MobileExpandButtonComponent(null)
    }
}
