/*
 * Adapts the minibar live-text view to the component interface by forwarding loading-state changes
 * to it.
 */
package com.alletec.doris.ui.view.components.mobile.livetext

class MinibarLiveTextComponent(view: MinibarLiveTextView) : MobileLiveTextComponent<MinibarLiveTextView>(view) {
  override fun setIsLoading(isLoading: Boolean) {
    view.setIsLoading(isLoading)
  }
}
