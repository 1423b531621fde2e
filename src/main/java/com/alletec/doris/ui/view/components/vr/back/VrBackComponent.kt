package com.alletec.doris.ui.view.components.vr.back

import com.alletec.doris.ui.view.components.shared.base.BaseComponent

/** The VR back button: a press goes out as [Output.onBack]. */
class VrBackComponent(view: VrBackView?) : BaseComponent<VrBackView>(view) {

    interface Output {
        fun onBack() {}
    }

    private var output: Output? = null

    init {
        view?.backButton?.setOnClickListener { output?.onBack() }
    }

    fun setOutput(output: Output?) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks the back button. */
        @JvmField
        val EMPTY = VrBackComponent(null)
    }
}
