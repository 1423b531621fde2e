package com.telrorix.app

import android.view.KeyEvent
import com.facebook.react.ReactActivity
import com.ixvotro.dicemobile.focus.FocusNavigator

/**
 * The launcher activity: shows the React Native app registered under [getMainComponentName].
 */
class MainActivity : ReactActivity() {

    override fun getMainComponentName(): String = "Galrefen"

    /** Keyboard and D-pad keys go to [FocusNavigator] first; what it leaves goes the usual way. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        FocusNavigator.handleKeyEvent(this, event) || super.dispatchKeyEvent(event)
}
