/*
 * Registers listeners on RNPictureInPictureObserver, RNAppStatusObserver and
 * GalrefenPictureInPictureObserver. It drives MainActivity through setup, user leave, a
 * picture-in-picture change, pause and stop, then checks the exact order of everything heard. One
 * object implements both current listener interfaces, so all events land in a single list. Every
 * listener is removed afterwards because the observers are shared statics.
 */
package com.telrorix.galrefen.rn.android

import android.content.res.Configuration
import com.telrorix.app.MainActivity
import com.telrorix.video.GalrefenPictureInPictureObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The launcher activity tells both bridges' observers about picture-in-picture, user leave and app status. */
@RunWith(RobolectricTestRunner::class)
class LauncherForwardingTest {

    private val heard = mutableListOf<String>()
    /**
     * One object for both current-bridge interfaces, writing into the same list as the older
     * listener.
     */
    private val current = object : RNPictureInPictureListener, RNAppStatusListener {
        override fun onPictureInPictureModeChanged(isPip: Boolean) { heard += "pip $isPip" }
        override fun onUserLeaveHint() { heard += "leave" }
        override fun onAppEnterBackground() { heard += "background" }
        override fun onAppEnterForeground() { heard += "foreground" }
    }
    private val older = object : GalrefenPictureInPictureObserver.PictureInPictureEventListener {
        override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) { heard += "older pip $isInPictureInPictureMode" }
        override fun enterPictureInPicture() { heard += "older enter" }
    }

    @After
    fun unregister() {
        RNPictureInPictureObserver.unregister(current)
        RNAppStatusObserver.getInstance().unregister(current)
        GalrefenPictureInPictureObserver.removeListener(older)
    }

    @Test
    fun lifecycleAndPictureInPictureReachTheObservers() {
        RNPictureInPictureObserver.register(current)
        // Registered twice, yet "pip true" appears only once, so a repeat registration is not
        // added again.
        RNPictureInPictureObserver.register(current)
        RNAppStatusObserver.getInstance().register(current)
        GalrefenPictureInPictureObserver.addListener(older)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

        controller.userLeaving()
        controller.get().onPictureInPictureModeChanged(true, Configuration())
        controller.pause().stop()

        // Setup brings foreground, and userLeaving gives the leave hint and then the older
        // bridge's enter. The mode change reaches the current listener before the older one, and
        // stop sends background.
        assertEquals(listOf("foreground", "leave", "older enter", "pip true", "older pip true", "background"), heard)
    }
}
