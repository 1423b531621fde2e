/*
 * Defines a dialog contract whose show, dismiss and setOutput default to no-ops, with EMPTY as a
 * do-nothing instance.
 */
package com.alletec.doris.ui.view.dialog.shared

interface IInformationDialog {
    
    interface Output {
        fun onShown()
        fun onDismissed()
    }
    
    fun show() {}
    fun dismiss() {}
    fun setOutput(output: Output) {}
    
    companion object {
        val EMPTY: IInformationDialog = object : IInformationDialog {}
    }
}
