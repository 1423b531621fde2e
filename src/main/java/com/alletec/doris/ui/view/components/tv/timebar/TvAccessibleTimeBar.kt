package com.alletec.doris.ui.view.components.tv.timebar

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.accessibility.AccessibilityNodeInfo
import androidx.media3.ui.DefaultTimeBar

/**
 * The TV time bar. A screen reader's click on it goes to [setOnAccessibilityClick]'s action (the
 * time bar view turns it into a center press); on the live edge the play head stays at the end.
 */
class TvAccessibleTimeBar(context: Context, attrs: AttributeSet?) : DefaultTimeBar(context, attrs) {

    private var onAccessibilityClick: (() -> Unit)? = null
    private var keepPlayHeadAtEnd = false
    private var position = 0L
    private var duration = 0L

    fun setOnAccessibilityClick(action: (() -> Unit)?) {
        onAccessibilityClick = action
    }

    /** While set, the play head is drawn at the end of the bar whatever the position. */
    fun setKeepPlayHeadAtEnd(keep: Boolean) {
        keepPlayHeadAtEnd = keep
        super.setPosition(if (keep) duration else position)
    }

    override fun setPosition(position: Long) {
        this.position = position
        super.setPosition(if (keepPlayHeadAtEnd) duration else position)
    }

    override fun setDuration(duration: Long) {
        this.duration = duration
        super.setDuration(duration)
        if (keepPlayHeadAtEnd) super.setPosition(duration)
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        if (onAccessibilityClick != null) info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)
    }

    override fun performAccessibilityAction(action: Int, args: Bundle?): Boolean {
        val click = onAccessibilityClick
        if (action == AccessibilityNodeInfo.ACTION_CLICK && click != null) {
            click()
            return true
        }
        return super.performAccessibilityAction(action, args)
    }
}
