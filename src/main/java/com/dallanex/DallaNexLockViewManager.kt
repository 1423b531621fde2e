/*
 * Registers the DallaNexLockView component: createViewInstance makes a fresh lock view, and the
 * generated delegate passes each prop from JS to a setter below.
 */
package com.dallanex

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.DallaNexLockViewManagerDelegate
import com.facebook.react.viewmanagers.DallaNexLockViewManagerInterface

/** The DallaNexLockView component (see [DallaNexLockView]). */
class DallaNexLockViewManager : ViewGroupManager<DallaNexLockView>(), DallaNexLockViewManagerInterface<DallaNexLockView> {
    private val delegate = DallaNexLockViewManagerDelegate<DallaNexLockView, DallaNexLockViewManager>(this)

    override fun getName(): String = NAME

    override fun getDelegate(): ViewManagerDelegate<DallaNexLockView> = delegate

    override fun createViewInstance(context: ThemedReactContext) = DallaNexLockView(context)

    /**
     * forceLock is read only in onAttachedToWindow, so setting it on a view that is already
     * attached pulls no focus in until the view is attached again.
     */
    override fun setForceLock(view: DallaNexLockView, value: Boolean) { view.forceLock = value }
    override fun setLockDisabled(view: DallaNexLockView, value: Boolean) { view.lockDisabled = value }
    override fun setComponentType(view: DallaNexLockView, value: Int) { view.componentType = value }

    companion object {
        const val NAME = "DallaNexLockView"
    }
}
