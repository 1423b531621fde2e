/*
 * Makes the view visible only when it holds a valid watermark and starts loading it; otherwise
 * visibility is left as it was.
 */
package com.alletec.doris.ui.view.components.shared.watermark;

import com.alletec.doris.ui.view.components.shared.watermark.base.BaseWatermarkComponent;

public class WatermarkImageComponent extends BaseWatermarkComponent<WatermarkImageView> {

    public WatermarkImageComponent(WatermarkImageView view) {
        super(view);
    }

    @Override
    public void show() {
        if (view.loadWatermark()) {
            super.show();
        }
    }
}
