/*
 * Passes title updates from the component layer straight to the mobile title view; a null title is
 * forwarded unchanged.
 */
package com.alletec.doris.ui.view.components.mobile.metadata

class MobileTitleComponent(view: MobileTitleView) : BaseTitleComponent<MobileTitleView>(view) {
  override fun setTitle(title: String?) {
    view.setTitle(title)
  }
}
