/*
 * Wires a mobile live-text view into the component layer. View clicks become output.onGoToLive()
 * calls, and a refresh on show plus live-edge updates keep the badge current.
 */
package com.alletec.doris.ui.view.components.mobile.livetext

open class MobileLiveTextComponent<T : MobileLiveTextView>(view: T) : BaseLiveTextComponent<T>(view) {

  /**
   * The view invokes this callback only when it is not on the live edge, so output.onGoToLive() is
   * never reached from the edge itself.
   */
  init {
    view.onGoToLiveClicked = {
      output.onGoToLive()
    }
  }

  override fun show() {
    super.show()
    view.refreshUi()
  }

  override fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
    view.setIsOnLiveEdge(isOnLiveEdge)
  }
}
