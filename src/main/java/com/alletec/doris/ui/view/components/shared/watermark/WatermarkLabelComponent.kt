package com.alletec.doris.ui.view.components.shared.watermark

import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.components.shared.watermark.base.BaseWatermarkComponent

/** Shows the watermark label only when the metadata has a text for it. */
class WatermarkLabelComponent(view: BaseView) : BaseWatermarkComponent<BaseView>(view) {
    override fun show() {
        if (!viewModel.metadataViewModel.watermarkLabel?.text.isNullOrBlank()) {
            super.show()
        }
    }
}
