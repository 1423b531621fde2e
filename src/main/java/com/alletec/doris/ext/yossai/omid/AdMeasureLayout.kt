package com.alletec.doris.ext.yossai.omid

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup

/**
 * An empty view laid over the ad view group that tells its callback when the configuration
 * changes (rotation into or out of full screen), so ad measurement follows the player's state.
 */
@SuppressLint("ViewConstructor")
class AdMeasureLayout private constructor(context: Context, private val callback: Callback) : View(context) {

    interface Callback {
        fun onConfigurationChanged(newConfig: Configuration)
    }

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        isClickable = false
        isFocusable = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        callback.onConfigurationChanged(newConfig)
    }

    companion object {
        /** Adds a measure layout filling parent and reporting to callback. */
        fun attachToParent(parent: ViewGroup, callback: Callback): AdMeasureLayout =
            AdMeasureLayout(parent.context, callback).also {
                parent.addView(
                    it,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                )
            }
    }
}
