package com.dallanex

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.KeyboardFocusGroupManagerDelegate
import com.facebook.react.viewmanagers.KeyboardFocusGroupManagerInterface

/**
 * The KeyboardFocusGroup component: a named group is an Android keyboard navigation cluster, so
 * focus moves between groups with the cluster keys; its tint colours the halo of the focus views
 * inside it.
 */
class KeyboardFocusGroupManager : ViewGroupManager<DallaNexFocusView>(), KeyboardFocusGroupManagerInterface<DallaNexFocusView> {
    private val delegate = KeyboardFocusGroupManagerDelegate<DallaNexFocusView, KeyboardFocusGroupManager>(this)

    override fun getName(): String = NAME

    override fun getDelegate(): ViewManagerDelegate<DallaNexFocusView> = delegate

    override fun createViewInstance(context: ThemedReactContext) = DallaNexFocusView(context)

    override fun setGroupIdentifier(view: DallaNexFocusView, value: String?) {
        view.groupIdentifier = value
        view.isKeyboardNavigationCluster = value != null
    }

    override fun setOrderGroup(view: DallaNexFocusView, value: String?) { view.orderGroup = value }

    override fun setTintColor(view: DallaNexFocusView, value: Int?) {
        view.haloColor = value
    }

    companion object {
        const val NAME = "KeyboardFocusGroup"
    }
}
