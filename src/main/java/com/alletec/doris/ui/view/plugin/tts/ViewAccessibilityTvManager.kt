package com.alletec.doris.ui.view.plugin.tts

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager
import com.alletec.doris.ui.view.plugin.tv.ViewKeyEventDispatcher
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewStateListener
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.DateTimeUtils

/**
 * The screen reader on TV: while it is on, the controls stay up longer, and seeks, fast seeks,
 * play and pause are spoken, since a D-pad seek moves no focus a reader would follow.
 */
class ViewAccessibilityTvManager(
    private val playerView: View,
    private val viewModel: DorisViewModel,
    private val viewTimerManager: ViewTimerManager,
    @Suppress("UNUSED_PARAMETER") viewKeyEventDispatcher: ViewKeyEventDispatcher,
) : ViewStateListener, AccessibilityManager.AccessibilityStateChangeListener {

    /** What is spoken. Offsets and positions are in milliseconds; a fast seek's direction is ±1. */
    sealed class AccessibilityAction {
        data class Seek(val offsetMs: Long) : AccessibilityAction()
        data class FastSeek(val direction: Int, val speed: Int) : AccessibilityAction()
        data class Play(val positionMs: Long) : AccessibilityAction()
        data class Pause(val positionMs: Long) : AccessibilityAction()
    }

    private val accessibilityManager =
        playerView.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    fun start() {
        accessibilityManager.addAccessibilityStateChangeListener(this)
        viewTimerManager.updateTimeOutMs(accessibilityManager.isEnabled)
    }

    fun stop() {
        accessibilityManager.removeAccessibilityStateChangeListener(this)
    }

    override fun onAccessibilityStateChanged(enabled: Boolean) {
        viewTimerManager.updateTimeOutMs(enabled)
    }

    /** Speech follows what the controller does (see [speak]), not the view states. */
    override fun onStateChanged(state: ViewState) {}

    fun speak(action: AccessibilityAction) {
        if (!accessibilityManager.isEnabled) return
        playerView.announceForAccessibility(textOf(action))
    }

    private fun textOf(action: AccessibilityAction): String {
        val t = viewModel.translationViewModel
        return when (action) {
            is AccessibilityAction.Seek -> {
                val word = if (action.offsetMs >= 0) t.get("ttsForward") else t.get("ttsRewind")
                "$word ${kotlin.math.abs(action.offsetMs) / 1000} ${t.get("seconds")}"
            }
            is AccessibilityAction.FastSeek -> {
                val word = if (action.direction > 0) t.get("ttsForward") else t.get("ttsRewind")
                "$word x${action.speed}"
            }
            is AccessibilityAction.Play -> "${t.get("ttsPlay")} ${DateTimeUtils.msToHms(action.positionMs)}"
            is AccessibilityAction.Pause -> "${t.get("ttsPause")} ${DateTimeUtils.msToHms(action.positionMs)}"
        }
    }
}
