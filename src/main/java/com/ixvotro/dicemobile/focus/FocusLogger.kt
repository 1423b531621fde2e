/*
 * Tracks which view holds input focus in an activity and writes detailed debug information about
 * it to the log. A single pre-draw listener compares the activity's current focus against the
 * cached currentFocusedView before each frame is drawn, and when they differ it updates the cache
 * and logs the new view's ids, bounds, ancestors and siblings. Separate helpers dump a view
 * subtree as indented JSON and log the next focus target in a given direction. The listener slot
 * and the cached view are shared by every caller, so setupFocusListener and removeFocusListener
 * should be paired on the same activity.
 */
package com.ixvotro.dicemobile.focus

import android.app.Activity
import android.content.res.Resources
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.facebook.react.R
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONObject

/**
 * FocusLogger - Tracks and logs focus changes in the React Native app.
 * 
 * It provides detailed debugging information about:
 * - View hierarchy at the time of focus change
 * - React Native testID/nativeID tags
 * - View bounds, size, and class information
 */
object FocusLogger {
    private const val TAG = "FocusLogger"
    /**
     * Holds the constant true, so every branch guarded by it runs.
     */
    val LOGGING_ENABLED = true

    /**
     * Only one listener is held at a time, so a second setup call does nothing while one is
     * registered, even for a different activity.
     */
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    /**
     * Updated only by the pre-draw listener; it stays null until a focus change is first seen.
     */
    var currentFocusedView: View? = null
        private set

    @JvmStatic
    fun setupFocusListener(activity: Activity) {
        val rootView = activity.findViewById<FrameLayout>(android.R.id.content)
        val observer = rootView.viewTreeObserver
        
        // Guards against stacking duplicate listeners when setup is called again.
        if (preDrawListener == null) {
            preDrawListener = ViewTreeObserver.OnPreDrawListener {
                // Compared by reference on every pre-draw pass, so a change is noticed just before
                // the next frame rather than at the moment it happens.
                val newFocus = activity.currentFocus
                if (newFocus != currentFocusedView) {
                    currentFocusedView = newFocus
                    onFocusChanged(newFocus)
                }
                // Returning true lets the pending draw go ahead; false would cancel that frame.
                true
            }
            observer.addOnPreDrawListener(preDrawListener)
        }
    }

    @JvmStatic
    fun removeFocusListener(activity: Activity) {
        val rootView = activity.findViewById<FrameLayout>(android.R.id.content)
        val observer = rootView.viewTreeObserver
        if (preDrawListener != null) {
            observer.removeOnPreDrawListener(preDrawListener)
            // Clearing the slot lets a later setup register a fresh listener; currentFocusedView
            // keeps its last value.
            preDrawListener = null
        }
    }

    @JvmStatic
    fun logDispatchKeyEvent(event: KeyEvent) {
        if (LOGGING_ENABLED) {
            // Reads the cached view rather than querying focus again, so a null cache logs "null
            // ('')".
            LogInstrumentation.d(TAG, "Focused view: ${currentFocusedView?.javaClass?.simpleName} (${getViewId(currentFocusedView)})")
            logDebug(currentFocusedView)
        }
    }

    /**
     * Debug a view by printing its full JSON representation to standard out.
     */
    fun debugView(view: View?, tag: String? = null) {
        if (view == null || !LOGGING_ENABLED) {
            return
        }

        LogInstrumentation.d(TAG, ">>> debugView ${view.javaClass.simpleName} >>>>>>>>>>>>>>>>>>>>>>> ")
        val viewJson = viewToJson(view)
        // Goes to standard output with an indent of 2, not through the tagged log call.
        println(JSONObjectInstrumentation.toString(viewJson, 2))
    }

    /**
     * Log the current focus and the next focus in a given direction.
     */
    fun logCurrentAndNextFocus(currentFocus: View, direction: Int) {
        if (!LOGGING_ENABLED) {
            return
        }

        LogInstrumentation.d(TAG, ">>> CURRENT FOCUS direction=${directionName(direction)} >>>>>>>>>>>>>>>>>>>>>>> ")
        debugView(currentFocus)

        LogInstrumentation.d(TAG, ">>> NEXT FOCUS direction=${directionName(direction)} >>>>>>>>>>>>>>>>>>>>>>> ")
        // focusSearch returns null when nothing is focusable in that direction, in which case
        // debugView prints nothing after the header.
        debugView(currentFocus.focusSearch(direction))
    }

    /**
     * Recurses through the whole subtree with no depth limit, and "children" appears only on
     * groups that have at least one child.
     */
    private fun viewToJson(view: View): JSONObject {
        val jsonView = JSONObject()
        jsonView.put("name", view.javaClass.name)
        jsonView.put("simpleName", view.javaClass.simpleName)
        jsonView.put("id", resolveViewId(view))
        jsonView.put("isFocusable", view.isFocusable)
        jsonView.put("isShown", view.isShown)
        // org.json drops a key when its value is null, so views without a description have no
        // contentDescription field.
        jsonView.put("contentDescription", view.contentDescription)

        if (view is ViewGroup) {
            if (view.childCount > 0) {
                val children = JSONArray()
                for (i in 0 until view.childCount) {
                    children.put(viewToJson(view.getChildAt(i)))
                }
                jsonView.put("children", children)
            }
        }

        return jsonView
    }

    /**
     * Unlike getViewId, this looks up every non-NO_ID id and catches only NotFoundException.
     */
    private fun resolveViewId(view: View): String {
        if (view.id == View.NO_ID) {
            return "NO_ID"
        }

        return try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Resources.NotFoundException) {
            view.id.toString()
        }
    }

    /**
     * Gives "''" for no view and "-1" for NO_ID, so log lines always show some id text.
     */
    private fun getViewId(newFocus: View?): String {
        if (newFocus == null) {
            return "''"
        }

        if (newFocus.id == View.NO_ID) {
            return "-1"
        }

        // Ids below the resource id range have no resource entry names
        if (newFocus.id < 0x01_00_00_00) {
            // For example, an id of 42 made by View.generateViewId is returned as "42" without a
            // lookup.
            return newFocus.id.toString()
        }

        return try {
            newFocus.context.resources.getResourceEntryName(newFocus.id)
        } catch (e: Exception) {
            // Any failed lookup falls back to the raw number.
            newFocus.id.toString()
        }
    }

    /**
     * Comprehensive view debug that tries to surface every identifier available.
     */
    private fun logDebug(newFocus: View?) {
        if (newFocus == null) {
            return
        }

        val viewId = getViewId(newFocus)

        LogInstrumentation.d(TAG, "──── Focus Debug Start ────")
        LogInstrumentation.d(TAG, "  ID: $viewId (raw=${newFocus.id})")
        LogInstrumentation.d(TAG, "  Content description: ${newFocus.contentDescription}")
        LogInstrumentation.d(TAG, "  Size: ${newFocus.width}x${newFocus.height}")
        LogInstrumentation.d(TAG, "  Bounds: left=${newFocus.left}, top=${newFocus.top}, right=${newFocus.right}, bottom=${newFocus.bottom}")
        LogInstrumentation.d(TAG, "  isClickable: ${newFocus.isClickable}, isFocusable: ${newFocus.isFocusable}")
        LogInstrumentation.d(TAG, "  Class: ${newFocus.javaClass.name}")
        LogInstrumentation.d(TAG, "    Accessibility class name: [${newFocus.importantForAccessibility}] ${newFocus.accessibilityClassName}")
        
        // The root view's parent is not a View, so the cast gives null and the log shows "null".
        val parentClassName = (newFocus.parent as? View)?.javaClass?.name ?: "null"
        LogInstrumentation.d(TAG, "    Parent class: $parentClassName")
        val grandParentClassName = ((newFocus.parent as? View)?.parent as? View)?.javaClass?.name ?: "null"
        LogInstrumentation.d(TAG, "    Grandparent class: $grandParentClassName")

        // Log React Native identifiers
        try {
            // This value holds the React Native testID tag, not the view's content description.
            val contentDescription = newFocus.getTag(R.id.react_test_id)
            if (contentDescription != null) {
                LogInstrumentation.d(TAG, "  RN testID: $contentDescription")
            }
        } catch (e: Exception) {
            LogInstrumentation.d(TAG, "  RN testID: (unable to read)")
        }

        try {
            val nativeId = newFocus.getTag(R.id.view_tag_native_id)
            if (nativeId != null) {
                LogInstrumentation.d(TAG, "  RN nativeID: $nativeId")
            }
        } catch (e: Exception) {
            LogInstrumentation.d(TAG, "  RN nativeID: (unable to read)")
        }

        LogInstrumentation.d(TAG, "  View.getTag(): ${newFocus.tag}")

        // Dump view hierarchy (up to 8 levels)
        val hierarchy = StringBuilder()
        var current: View? = newFocus
        var depth = 0
        // Entry [0] is the focused view itself, and the walk stops at 8 entries or at the first
        // parent that is not a View.
        while (current != null && depth < 8) {
            val currentId = getViewId(current)
            val desc = if (current.contentDescription != null) " desc=\"${current.contentDescription}\"" else ""
            val tag = if (current.tag != null) " tag=\"${current.tag}\"" else ""
            hierarchy.append("    [${depth}] ${current.javaClass.simpleName} id=${currentId}${desc}${tag}\n")
            current = current.parent as? View
            depth++
        }
        LogInstrumentation.d(TAG, "  View hierarchy (up to 8 ancestors):\n${hierarchy}")
        
        // Log the first siblings of the focused view in its parent
        val parent = newFocus.parent
        if (parent is ViewGroup) {
            LogInstrumentation.d(TAG, "  Parent child count: ${parent.childCount}")
            val currentIndex = parent.indexOfChild(newFocus)
            LogInstrumentation.d(TAG, "  Index in parent: $currentIndex")

            // Only the first five children are listed, so a focused view at index 7 shows its
            // index but gets no FOCUSED marker.
            val maxSiblings = minOf(parent.childCount, 5)
            for (i in 0 until maxSiblings) {
                val sibling = parent.getChildAt(i)
                // Siblings without a tag or a description print empty strings in those spots.
                val siblingTag = sibling?.tag?.let { "tag=$it" } ?: ""
                val siblingDesc = sibling?.contentDescription?.let { "desc=$it" } ?: ""
                val marker = if (i == currentIndex) " <-- FOCUSED" else ""
                LogInstrumentation.d(TAG, "    Sibling[$i]: ${sibling?.javaClass?.simpleName} $siblingTag $siblingDesc$marker")
            }
        }

        LogInstrumentation.d(TAG, "──── Focus Debug End ────")
    }

    private fun onFocusChanged(focusedView: View?) {
        // Losing focus still updates the cache in the listener, but nothing is logged for it.
        if (focusedView == null) {
            return
        }

        if (LOGGING_ENABLED) {
            LogInstrumentation.d(TAG, "New focused view: ${focusedView.javaClass.simpleName} (id=${getViewId(focusedView)})")
            // By this point the listener has already stored focusedView in currentFocusedView, so
            // both name the same view.
            logDebug(currentFocusedView)
        }
    }
}
