/*
 * Intercepts an activity's key-down events and decides whether to move focus itself, returning
 * true when it consumes the key. Routing runs in a fixed priority order. A trap container around
 * the focused view confines arrows and Tab to that container. A trapped player confines only Tab.
 * Otherwise, plain arrows can leave selectable text, and arrows fall back to the top bar, the
 * first focusable child or "bottom_navigation_container" when focus search dead-ends or hits the
 * drawer helper. Escape becomes a synthesized Back press in every branch once a view has focus,
 * and the object keeps no state of its own.
 */
package com.ixvotro.dicemobile.focus

import android.app.Activity
import android.os.SystemClock
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixvotro.dicemobile.focus.focustrap.FocusTrapController
import com.ixvotro.dicemobile.focus.focustrap.PlayerFocus
import com.newrelic.agent.android.instrumentation.LogInstrumentation

object FocusNavigator {

    private const val TAG = "FocusNavigator"

    private fun log(tag: String, message: String) {
        if (FocusLogger.LOGGING_ENABLED) {
            LogInstrumentation.d(tag, message)
        }
    }

    @JvmStatic
    fun handleKeyEvent(activity: Activity, event: KeyEvent): Boolean {
        log(TAG, "handleKeyEvent action: ${event.action} ${event.keyCode}")
        // Only ACTION_DOWN is handled, and auto-repeats are also ACTION_DOWN. Up events return
        // false, so the framework's default handling still sees them.
        if (event.action != KeyEvent.ACTION_DOWN) return false

        // Disable the scale animation when navigating via keyboard.
        // Runs even when no view currently has focus.
        PlayerFocus.disableScaleAnimation(activity)

        // With no focused view there is nothing to navigate from, so false hands the key back to
        // the system.
        val current = activity.currentFocus ?: return false
        log(TAG, "handleKeyEvent: ${current.id}")

        // The container trap is checked before the player trap, so it wins when both apply.
        val containerRoot = FocusTrapController.findTrapRootByNativeId(current)
        if (containerRoot != null) {
            if (event.keyCode == KeyEvent.KEYCODE_ESCAPE) {
                dispatchBackKeyEvent(activity)
                return true
            }

            // Keys other than arrows, Tab and Escape return false, so keys such as Enter still
            // reach the focused view.
            val direction = navigationDirection(event) ?: return false
            return focusWithinContainer(current, containerRoot, direction)
        }

        // While the player is trapped, arrows fall through as false and get default handling; only
        // Tab is confined to the player root.
        if (FocusTrapController.isPlayerFocusTrapped) {
            if (event.keyCode == KeyEvent.KEYCODE_ESCAPE) {
                dispatchBackKeyEvent(activity)
                return true
            }

            if (event.keyCode == KeyEvent.KEYCODE_TAB) {
                val playerRoot = PlayerFocus.findRoot(activity) ?: return false
                val direction =
                    if (event.isShiftPressed) View.FOCUS_BACKWARD else View.FOCUS_FORWARD
                return focusWithinContainer(current, playerRoot, direction)
            }

            return false
        }

        val isRtl = isRtl(activity)

        // A plain arrow (no selection modifiers) on a selectable TextView moves
        // focus out of it when there is a focusable view in that direction.
        if (!hasSelectionModifier(event) && isSelectableTextView(current)) {
            // Shift, Ctrl or Alt with an arrow is left to the TextView for selection. If nothing
            // lies in that direction, the key continues into the when below, so DOWN still reaches
            // handleDownFromContent.
            if (focusOutOfSelectableText(current, event.keyCode)) {
                return true
            }
        }

        when (event.keyCode) {

            KeyEvent.KEYCODE_ESCAPE -> {
                log(TAG,"KEYCODE_ESCAPE ~ dispatching KEYCODE_BACK")
                dispatchBackKeyEvent(activity)
                return true
            }
            // **Navigate out of page content (up / down)**
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                log(
                    TAG,
                    "DPAD_DOWN on ${current.javaClass.simpleName} id=${current.id}",
                )
                FocusLogger.logCurrentAndNextFocus(current, View.FOCUS_DOWN)
                return handleDownFromContent(activity, current)
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                log(
                    TAG,
                    "DPAD_UP on ${current.javaClass.simpleName} id=${current.id}",
                )
                FocusLogger.logCurrentAndNextFocus(current, View.FOCUS_UP)
                return handleUpFromContent(activity, current)
            }

            // **Drawer navigation (LEFT)**
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                log(
                    TAG,
                    "DPAD_LEFT on ${current.javaClass.simpleName} id=${current.id}",
                )
                FocusLogger.logCurrentAndNextFocus(current, View.FOCUS_LEFT)

                // Drawer direction mirrors the layout direction: LEFT in LTR, RIGHT in RTL. The
                // other arrow gets default handling.
                if (isRtl) return false
                return handleDrawerDirection(activity, current, View.FOCUS_LEFT)
            }

            // **Drawer navigation (RIGHT)** - Only handle when RTL
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                log(
                    TAG,
                    "DPAD_RIGHT on ${current.javaClass.simpleName} id=${current.id}",
                )
                FocusLogger.logCurrentAndNextFocus(current, View.FOCUS_RIGHT)

                if (isRtl) {
                    return handleDrawerDirection(activity, current, View.FOCUS_RIGHT)
                }
                return false
            }

            // **Debug key**
            KeyEvent.KEYCODE_3 -> {
                log(TAG,"KEYCODE_3")
                val root = activity.window.decorView.rootView
                FocusLogger.debugView(root, "KEYCODE_3")
                // Returning false lets the '3' key still reach the focused view after the debug
                // dump.
                return false
            }
        }

        return false
    }

    private fun navigationDirection(event: KeyEvent): Int? {
        return when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            KeyEvent.KEYCODE_TAB -> {
                if (event.isShiftPressed) View.FOCUS_BACKWARD else View.FOCUS_FORWARD
            }
            else -> null
        }
    }

    private fun focusWithinContainer(current: View, container: View, direction: Int): Boolean {
        // A container that is not a ViewGroup still consumes the key, so focus cannot move while
        // trapped.
        val containerGroup = container as? ViewGroup ?: return true
        if (!isDescendantOf(current, containerGroup)) {
            // If focus sits outside the trap, it is pulled back in instead of searching from
            // outside.
            requestFocusInto(containerGroup)
            return true
        }

        // Searching with the container as root means candidates outside it are never returned. At
        // the container's edge next is null, focus stays put, and the key is still consumed.
        val next = FocusFinder.getInstance().findNextFocus(containerGroup, current, direction)
        if (next != null && next != current) {
            next.requestFocus(direction)
        }
        return true
    }

    private fun dispatchBackKeyEvent(activity: Activity) {
        val now = SystemClock.uptimeMillis()
        // A matching down and up pair, with the same timestamps and repeat count 0, is dispatched
        // so handlers that act on key up see a complete Back press.
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
    }

    private fun isRtl(activity: Activity): Boolean {
        return activity.resources.configuration.layoutDirection ==
                android.util.LayoutDirection.RTL
    }

    private fun handleDrawerDirection(
        activity: Activity,
        current: View,
        direction: Int,
    ): Boolean {
        val nextFocus = current.focusSearch(direction)
        val ok = when {
            // The drawer helper is recognised by its content description. When focus search would
            // land on it, focus is redirected to the view with id name
            // "bottom_navigation_container".
            nextFocus?.contentDescription == "FocusNavigatorDrawerHelper" -> {
                log("HANDLE_DRAWER","FocusNavigatorDrawerHelper is the next focus. Trying to focus")
                focusViewById(activity, "bottom_navigation_container")
            }

            // The "Menu" header at a dead end, where focus search returns nothing, also jumps to
            // the bottom navigation.
            current.contentDescription == "Menu" && nextFocus === null -> {
                log("HANDLE_DRAWER","No next focus on TOP header. Trying to focus")
                focusViewById(activity, "bottom_navigation_container")
            }
            else -> {
                log("HANDLE_DRAWER","not handled")
                false
            }
        }
        // False lets the framework's own focus search move focus normally.
        return ok
    }


    private fun handleDownFromContent(
        activity: Activity,
        current: View,
    ): Boolean {
        // Let focus search go DOWN naturally
        val nextFocus = current.focusSearch(View.FOCUS_DOWN)
        return when {
            // Only the dead-end case is handled, by wrapping to the first focusable child of the
            // window root. The result is requestFocus's own success, so a refused request leaves
            // the key unconsumed.
            nextFocus == null -> {
                log("HANDLE_DOWN", "nextFocus does not exist. Finding findFirstFocusableChild in rootview.")
                val rootView = activity.window.decorView.rootView as? ViewGroup
                if (rootView == null) false
                else {
                    val firstNextFocus = findFirstFocusableChild(rootView)
                    firstNextFocus?.requestFocus() == true
                }
            }

            else -> {
                // A non-null next view is left to the framework, which moves focus there itself.
                log("HANDLE_DOWN","not handled")
                false
            }
        }
    }

    private fun handleUpFromContent(
        activity: Activity,
        current: View,
    ): Boolean {
        val nextFocus = current.focusSearch(View.FOCUS_UP)
        return when {
            nextFocus == null -> {
                log("HANDLE_UP","nextFocus is null, trying to find TopBar")

                val rootView = activity.window.decorView.rootView
                // The top bar is located by class name anywhere in the window hierarchy.
                val topBar = findViewByClassName(rootView, "TopBar") as? ViewGroup
                if (topBar == null) false
                else {
                    val firstNextFocus = findFirstFocusableChild(topBar)
                    if (firstNextFocus != null && firstNextFocus.isShown) {
                        log(
                            "HANDLE_UP",
                            "handleUpFromContent ~ focusing ${firstNextFocus.javaClass.simpleName} id=${firstNextFocus.id}",
                        )
                        // Ensure target view is focusable
                        firstNextFocus.isFocusableInTouchMode = true
                        val success = firstNextFocus.requestFocus()
                        log("HANDLE_UP","requestFocus() → $success")
                        // Unlike the DOWN path, this consumes the key even if requestFocus
                        // returned false.
                        return true
                    } else {
                        log("FocusNavigator","handleUpFromContent ~ no focusable child found in TopBar")
                        return false
                    }
                }
            }

            else -> {
                log("HANDLE_UP","not handled")
                false
            }
        }
    }

    /**
     * Any of these modifiers marks the arrow as a selection gesture rather than navigation.
     */
    private fun hasSelectionModifier(event: KeyEvent): Boolean =
        event.isShiftPressed || event.isCtrlPressed || event.isAltPressed

    private fun isSelectableTextView(view: View?): Boolean =
        view is TextView && view.isTextSelectable

    /**
     * Returns true if focus was moved out of the selectable TextView to the
     * next focusable view in the arrow key's direction.
     */
    private fun focusOutOfSelectableText(
        current: View,
        keyCode: Int,
    ): Boolean {
        val direction = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else -> return false
        }

        // The search starts from the text view within the whole window, so the target may lie
        // outside the current container.
        val nextFocus = current.focusSearch(direction)

        if (nextFocus != null && nextFocus !== current) {
            log("HANDLE_SELECTABLE", "moving focus ${directionName(direction)} → ${nextFocus.javaClass.simpleName} id=${nextFocus.id}")
            // If the target refuses focus, this returns false and the key falls through to the
            // normal arrow handling.
            return nextFocus.requestFocus(direction)
        }

        return false
    }

}
