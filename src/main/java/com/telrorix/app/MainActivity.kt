package com.telrorix.app

import android.content.res.Configuration
import android.view.KeyEvent
import com.facebook.react.ReactActivity
import com.ixvotro.dicemobile.focus.FocusNavigator
import com.telrorix.galrefen.rn.android.RNAppStatusObserver
import com.telrorix.galrefen.rn.android.RNPictureInPictureObserver
import com.telrorix.video.GalrefenPictureInPictureObserver

/**
 * The launcher activity: shows the React Native app registered under [getMainComponentName].
 */
class MainActivity : ReactActivity() {

    override fun getMainComponentName(): String = "Galrefen"

    /** Keyboard and D-pad keys go to [FocusNavigator] first; what it leaves goes the usual way. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        FocusNavigator.handleKeyEvent(this, event) || super.dispatchKeyEvent(event)

    /** The players of both bridges follow picture-in-picture mode. */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        RNPictureInPictureObserver.notifyPictureInPictureModeChanged(isInPictureInPictureMode)
        GalrefenPictureInPictureObserver.notifyPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    /** Leaving the app (home button) is when a playing player enters picture-in-picture. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        RNPictureInPictureObserver.notifyUserLeaveHint()
        GalrefenPictureInPictureObserver.notifyEnterPictureInPicture()
    }

    override fun onStart() {
        super.onStart()
        RNAppStatusObserver.getInstance().notifyAppEnterForeground()
    }

    override fun onStop() {
        super.onStop()
        RNAppStatusObserver.getInstance().notifyAppEnterBackground()
    }
}
