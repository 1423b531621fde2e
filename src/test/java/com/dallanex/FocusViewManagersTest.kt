/*
 * Creates the focus and overlay components the way React Native would. View managers are looked up
 * by name from the app package, and views are made with a ThemedReactContext. Props arrive as a
 * ReactStylesDiffMap and commands go through receiveCommand. Every view is added to a vertical
 * LinearLayout that is the activity's content view, so focusSearch and requestFocus run on an
 * attached hierarchy. The tests check order ids, groups and locks, the lock view, cluster tinting,
 * Enter handling in the text-input wrapper and the messaging overlay's text.
 */
package com.dallanex

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.telrorix.app.MainActivity
import com.telrorix.app.MainApplication
import com.telrorix.app.host.HostReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The focus and overlay components, created and driven as React Native does, through the app's package. */
@RunWith(RobolectricTestRunner::class)
class FocusViewManagersTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val context = HostReactContext(app) {}
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Managers are keyed by ViewManager.name, the component name used from JavaScript; getValue
     * throws for a name the package does not provide.
     */
    private val managers = app.appPackage.createViewManagers(context).associateBy { it.name }
    private val screen = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    /**
     * View tags start at 1 and go up with every created view, so no two views share a tag.
     */
    private var tag = 1

    init {
        activity.setContentView(screen)
    }

    @Suppress("UNCHECKED_CAST")
    private fun view(name: String, vararg props: Any?, parent: android.view.ViewGroup = screen): View {
        val manager = managers.getValue(name) as ViewManager<View, *>
        val view = manager.createView(tag++, ThemedReactContext(context, activity), null, null, null)
        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*props)))
        parent.addView(view, LinearLayout.LayoutParams(200, 50))
        return view
    }

    /**
     * Sends a named command with an empty argument array, as a JavaScript call on a ref does.
     */
    @Suppress("UNCHECKED_CAST")
    private fun command(name: String, view: View, command: String) =
        (managers.getValue(name) as ViewManager<View, *>).receiveCommand(view, command, JavaOnlyArray.of())

    /**
     * Runs the pending main-looper tasks; the tests call it after building views so that anything
     * those views posted has run before focus is checked.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun dallaNexViewFollowsOrderIdsGroupsAndLocks() {
        // a, b and c share group g with indices 1, 0 and 2, so the forward order is b, a, c. a
        // also names c as its down neighbour, c names b as orderFirst, and b has lockFocus 1.0.
        val a = view("DallaNexView", "canBeFocused", true, "orderId", "a", "orderDown", "c", "orderGroup", "g", "orderIndex", 1.0)
        val b = view("DallaNexView", "canBeFocused", true, "orderId", "b", "orderGroup", "g", "orderIndex", 0.0, "lockFocus", 1.0)
        val c = view("DallaNexView", "canBeFocused", true, "orderId", "c", "orderGroup", "g", "orderIndex", 2.0, "orderFirst", "b")
        idle()
        command("DallaNexView", a, "rnekKeyboardFocus")
        assertTrue(a.isFocused)
        assertSame(c, a.focusSearch(View.FOCUS_DOWN))
        assertSame(c, a.focusSearch(View.FOCUS_FORWARD))
        assertSame(b, c.focusSearch(View.FOCUS_FORWARD)) // past the group's last: orderFirst
        assertSame(a, b.focusSearch(View.FOCUS_FORWARD))
        // b's lock holds focus on b for an upward search, while a downward search still leaves b.
        assertSame(b, b.focusSearch(View.FOCUS_UP)) // locked upwards
        assertFalse(b.focusSearch(View.FOCUS_DOWN) === b)
    }

    @Test
    fun lockViewKeepsFocusInsideUnlessDisabled() {
        val lock = view("DallaNexLockView", "forceLock", true) as DallaNexLockView
        val inside = Button(activity).apply { isFocusableInTouchMode = true }
        lock.addView(inside, 200, 50)
        val outside = Button(activity).apply { isFocusableInTouchMode = true }
        screen.addView(outside, 200, 50)
        idle()
        // Only inside was made focusable before idle(), and forceLock moves focus into the lock
        // without any requestFocus call.
        assertTrue(inside.isFocused) // forceLock pulled focus in
        assertSame(inside, inside.focusSearch(View.FOCUS_DOWN))
        (managers.getValue("DallaNexLockView") as DallaNexLockViewManager).setLockDisabled(lock, true)
        // Once the manager's setLockDisabled has turned the lock off, the same downward search
        // leaves for the button added below the lock.
        assertSame(outside, inside.focusSearch(View.FOCUS_DOWN))
    }

    @Test
    fun focusGroupIsAClusterWhoseTintItsViewsTakeUp() {
        // tintColor is passed as a Double because React Native sends every number from JavaScript
        // as a double. The inner view, created inside the group, takes up that colour as its halo.
        val group = view("KeyboardFocusGroup", "groupIdentifier", "menu", "tintColor", 0xFF00FF00.toInt().toDouble()) as DallaNexFocusView
        val inner = view("DallaNexView", "canBeFocused", true, parent = group) as DallaNexFocusView
        assertTrue(group.isKeyboardNavigationCluster)
        assertEquals(0xFF00FF00.toInt(), inner.effectiveHaloColor())
    }

    @Test
    fun textInputWrapperBlursOnSubmitOnlyWhenSingleLine() {
        val wrapper = view("TextInputFocusWrapper", "blurOnSubmit", true, "canBeFocused", true) as TextInputFocusWrapper
        val input = EditText(activity)
        wrapper.addView(input, 200, 50)
        idle()
        input.requestFocus()
        wrapper.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // On a single-line wrapper with blurOnSubmit, Enter moves focus from the EditText to the
        // wrapper itself.
        assertTrue(wrapper.isFocused)

        (managers.getValue("TextInputFocusWrapper") as TextInputFocusWrapperManager).setMultiline(wrapper, true)
        // With multiline set through the manager, the same Enter leaves focus in the input.
        input.requestFocus()
        wrapper.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertTrue(input.isFocused)
    }

    @Test
    fun messagingOverlayShowsItsMessageOverTheChildren() {
        val overlay = view("DiceMessagingSDKOverlay", "overlay", "New episode available") as FrameLayout
        val manager = managers.getValue("DiceMessagingSDKOverlay") as com.ixvotro.dicemobile.messaging.DiceMessagingSDKOverlayManager
        manager.addView(overlay, View(activity), 0)
        // The message view is taken as the overlay's last child, after the React child was added
        // at index 0.
        val text = overlay.getChildAt(overlay.childCount - 1) as TextView
        assertEquals("New episode available" to View.VISIBLE, text.text.toString() to text.visibility)
        // The manager reports only the one React child, so its own message view is not counted.
        assertEquals(1, manager.getChildCount(overlay))
        manager.updateProperties(overlay, ReactStylesDiffMap(JavaOnlyMap.of("overlay", null)))
        // A null overlay prop hides the message view instead of removing it.
        assertEquals(View.GONE, text.visibility)
    }
}
