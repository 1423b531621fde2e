/*
 * Shows the dim overlay only when the external plugins view model provides a side overlay;
 * otherwise show() does nothing and visibility stays as it was.
 */
package com.alletec.doris.ui.view.components.shared.dim

import com.alletec.doris.ui.view.components.shared.dim.base.BaseDimOverlayComponent

internal class DimOverlayComponent(view: DimOverlayView?) :
    BaseDimOverlayComponent<DimOverlayView>(view) {

    override fun show() {
        val shouldShow = shouldShow()
        if (shouldShow) {
            super.show()
        }
    }

    private fun shouldShow(): Boolean {
        return viewModel.externalPluginsViewModel.plugins?.overlays?.side != null
    }
}
