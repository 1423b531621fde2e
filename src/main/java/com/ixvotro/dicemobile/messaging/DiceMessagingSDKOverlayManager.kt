/*
 * Each component is a FrameLayout whose first child is a TextView tagged OVERLAY_TAG, pinned to
 * the bottom at full width; React children go into the same layout. setOverlay finds the text by
 * its tag, sets it, hides it for null or empty values and brings it to the front, so it draws
 * above the React children and stays the last child.
 */
package com.ixvotro.dicemobile.messaging

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.DiceMessagingSDKOverlayManagerDelegate
import com.facebook.react.viewmanagers.DiceMessagingSDKOverlayManagerInterface

/**
 * The DiceMessagingSDKOverlay component: shows the overlay message it is given over its React
 * children, and nothing when the message is null or empty.
 */
class DiceMessagingSDKOverlayManager : ViewGroupManager<FrameLayout>(), DiceMessagingSDKOverlayManagerInterface<FrameLayout> {
    /**
     * Passes props from JavaScript to this manager's setters, such as setOverlay.
     */
    private val delegate = DiceMessagingSDKOverlayManagerDelegate<FrameLayout, DiceMessagingSDKOverlayManager>(this)

    override fun getName(): String = NAME

    override fun getDelegate(): ViewManagerDelegate<FrameLayout> = delegate

    override fun createViewInstance(context: ThemedReactContext): FrameLayout = FrameLayout(context).apply {
        addView(TextView(context).apply {
            tag = OVERLAY_TAG
            visibility = View.GONE
            setBackgroundColor(0xCC000000.toInt())
            setTextColor(0xFFFFFFFF.toInt())
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    override fun setOverlay(view: FrameLayout, value: String?) {
        val overlay = view.findViewWithTag<TextView>(OVERLAY_TAG)
        overlay.text = value
        overlay.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Without this, React children added after the view was created would be drawn over the
        // text.
        overlay.bringToFront()
    }

    // React children take indexes from 0, below the overlay text, which stays the last child.
    override fun getChildCount(parent: FrameLayout): Int = parent.childCount - 1

    companion object {
        const val NAME = "DiceMessagingSDKOverlay"
        /**
         * setOverlay finds the text among the React children by this tag.
         */
        private const val OVERLAY_TAG = "DiceMessagingSDKOverlay.overlay"
    }
}
