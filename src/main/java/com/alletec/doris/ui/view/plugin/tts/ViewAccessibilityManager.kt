/*
 * Ties the player view to the system accessibility service: it adjusts the timer manager's timeout
 * when accessibility turns on or off, forwards root-view clicks to an Output only while
 * accessibility is enabled, and installs a delegate that labels the view and filters its events.
 * The constructor sets the first timeout and the click listener; start and stop add and remove the
 * state listener and the delegate as a pair.
 */
package com.alletec.doris.ui.view.plugin.tts

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import com.alletec.doris.ui.view.host.BasePlayerView
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Handles TalkBack accessibility integration for the player view.
 */
internal class ViewAccessibilityManager(
    private val playerView: BasePlayerView<*>,
    private val viewModel: DorisViewModel,
    private val viewTimerManager: ViewTimerManager,
) : AccessibilityManager.AccessibilityStateChangeListener {
    private val accessibilityManager =
        playerView.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    private var output: Output? = null

    init {
        // Sets the timeout once at construction, because the state listener reports only later
        // changes and only after start.
        viewTimerManager.updateTimeOutMs(isTalkBackEnabled())
        
        // Setup Root View Click Listener
        playerView.rootView.setOnClickListener {
            if (isTalkBackEnabled()) {
                // Output is null until setOutput is called, so clicks before that are ignored.
                output?.onRootViewClicked()
            }
        }
    }

    fun setOutput(output: Output) {
        this.output = output
    }

    fun isTalkBackEnabled(): Boolean = accessibilityManager.isEnabled

    fun start() {
        accessibilityManager.addAccessibilityStateChangeListener(this)
        playerView.accessibilityDelegate =
            object : View.AccessibilityDelegate() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfo,
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // The label is looked up by key in the translation view model; marking the
                    // node clickable with ACTION_CLICK lets TalkBack activate the view.
                    info.contentDescription = viewModel.translationViewModel.get("ttsPlayer")
                    info.isClickable = true
                    info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)
                }

                override fun onRequestSendAccessibilityEvent(
                    host: ViewGroup,
                    child: View,
                    event: AccessibilityEvent,
                ): Boolean {
                    // Returning false drops text-change and content-change events from children
                    // before they reach the parent; every other event also goes to the timer
                    // manager before it is sent on.
                    return if (event.eventType == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED ||
                        event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                    ) {
                        false
                    } else {
                        viewTimerManager.dispatchAccessibilityEvent(event)
                        super.onRequestSendAccessibilityEvent(host, child, event)
                    }
                }

                override fun sendAccessibilityEvent(
                    host: View,
                    eventType: Int,
                ) {
                    // Applies the same filter to events the view sends itself, so neither kind of
                    // event is sent.
                    if (eventType != AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED &&
                        eventType != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                    ) {
                        super.sendAccessibilityEvent(host, eventType)
                    }
                }
            }
    }

    fun stop() {
        accessibilityManager.removeAccessibilityStateChangeListener(this)
        // Clearing the delegate restores default accessibility behavior; the root click listener
        // set in init stays in place.
        playerView.accessibilityDelegate = null
    }

    override fun onAccessibilityStateChanged(enabled: Boolean) {
        viewTimerManager.updateTimeOutMs(enabled)
    }

    interface Output {
        /**
         * Called when the root view is clicked while TalkBack is enabled.
         */
        fun onRootViewClicked() {}
    }

    private companion object {
        @Deprecated("")
        const val ACCESSIBILITY_ENABLED = true
    }
}
