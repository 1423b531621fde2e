package com.telrorix.galrefen.rn.android.generated.views

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * Sends the view's events to JS as direct events of the view whose React tag is [viewId].
 */
class RNCastButtonViewDefaultOutput(private val context: ThemedReactContext) : RNCastButtonViewOutput {

    override var viewId: Int = -1

    override val onTapEvent: () -> Unit = {
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(viewId, "onTapEvent", null)
    }
}
