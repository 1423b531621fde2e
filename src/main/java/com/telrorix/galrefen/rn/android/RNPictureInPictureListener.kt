package com.telrorix.galrefen.rn.android

/**
 * Told by the launcher activity, through [RNPictureInPictureObserver], when picture-in-picture mode changes
 * and when the user leaves the activity (the moment to enter picture-in-picture).
 */
interface RNPictureInPictureListener {
    fun onPictureInPictureModeChanged(isPip: Boolean)

    fun onUserLeaveHint()
}
