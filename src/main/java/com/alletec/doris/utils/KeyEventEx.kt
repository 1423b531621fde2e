@file:JvmName("KeyEventEx")

package com.alletec.doris.utils

import android.view.KeyEvent

/** Key tests the TV player reads D-pad, remote and media keys with. */
public val KeyEvent.isActionDown: Boolean get() = action == KeyEvent.ACTION_DOWN

public val KeyEvent.isActionUp: Boolean get() = action == KeyEvent.ACTION_UP

public val KeyEvent.isLeftButton: Boolean get() = keyCode == KeyEvent.KEYCODE_DPAD_LEFT

public val KeyEvent.isRightButton: Boolean get() = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT

/** The OK key of a remote: D-pad center, or enter on a keyboard. */
public val KeyEvent.isCenterButton: Boolean
    get() = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER

public val KeyEvent.isBack: Boolean get() = keyCode == KeyEvent.KEYCODE_BACK

public val KeyEvent.isFastForwardButton: Boolean get() = keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD

public val KeyEvent.isRewindButton: Boolean get() = keyCode == KeyEvent.KEYCODE_MEDIA_REWIND

public val KeyEvent.isPlayPauseButton: Boolean get() = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE

public val KeyEvent.isPlayButton: Boolean get() = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY

public val KeyEvent.isPauseButton: Boolean get() = keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE

public val KeyEvent.isDpadDirection: Boolean
    get() = keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
        keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT

// The same tests in call form, as the seek gesture handler reads them.
@JvmName("actionDown") public fun isActionDown(event: KeyEvent): Boolean = event.isActionDown

@JvmName("actionUp") public fun isActionUp(event: KeyEvent): Boolean = event.isActionUp

@JvmName("leftButton") public fun isLeftButton(event: KeyEvent): Boolean = event.isLeftButton

@JvmName("rightButton") public fun isRightButton(event: KeyEvent): Boolean = event.isRightButton

@JvmName("centerButton") public fun isCenterButton(event: KeyEvent): Boolean = event.isCenterButton

@JvmName("back") public fun isBack(event: KeyEvent): Boolean = event.isBack

@JvmName("fastForwardButton") public fun isFastForwardButton(event: KeyEvent): Boolean = event.isFastForwardButton

@JvmName("rewindButton") public fun isRewindButton(event: KeyEvent): Boolean = event.isRewindButton
