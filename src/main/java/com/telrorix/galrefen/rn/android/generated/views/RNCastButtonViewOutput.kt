package com.telrorix.galrefen.rn.android.generated.views

/**
 * The events RNCastButtonView sends to JS; each name equals a key of RNCastButtonViewManager's exported
 * direct event constants.
 */
interface RNCastButtonViewOutput {
    var viewId: Int

    val onTapEvent: () -> Unit
}
