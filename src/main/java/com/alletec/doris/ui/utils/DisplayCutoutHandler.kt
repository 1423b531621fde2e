/*
 * Pads the top or bottom control bar horizontally so its content clears a display cutout.
 * handleDisplayCutouts reads the cutout from the root window insets of the view's parent and
 * accepts exactly one cutout rectangle. It then decides whether that rectangle touches the top or
 * bottom edge of the window and applies the matching safe inset as left or right padding. Nothing
 * happens unless both bar containers are present and the parent has insets.
 */
package com.alletec.doris.ui.utils

import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import com.alletec.doris.utils.getMaximumWindowHeight
import com.alletec.doris.utils.resetHorizontalPadding

@RequiresApi(Build.VERSION_CODES.P)
class DisplayCutoutHandler(
    private val view: View,
    private val topBarContainer: ViewGroup?,
    private val bottomBarContainer: ViewGroup?
) {

    fun handleDisplayCutouts() {
        // Runtime guard alongside the class annotation, so calls on older platforms return without
        // touching padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        if (topBarContainer != null && bottomBarContainer != null) {
            (view.parent as? ViewGroup)?.apply {
                rootWindowInsets?.displayCutout?.apply {
                    if (this.boundingRects.isEmpty() || this.boundingRects.size > 1) { // Only a single cutout is handled
                        return
                    }

                    // A rectangle whose top is 0 counts as a top cutout; one whose bottom equals
                    // the maximum window height counts as a bottom cutout.
                    val device = this.boundingRects[0]

                    val context = view.context
                    val screenHeight = context.getMaximumWindowHeight()
                    val showAtTheTop = device.top == 0
                    val showAtTheBottom = device.bottom == screenHeight
                    val shouldAddLeftPadding = safeInsetLeft > 0
                    val shouldAddRightPadding = safeInsetRight > 0

                    // Only the first matching branch of the when below runs: top-left wins over
                    // top-right, and top cases win over bottom ones, so at most one bar and one
                    // side change per call.
                    val leftPadding = shouldAddLeftPadding && showAtTheTop
                    val rightPadding = shouldAddRightPadding && showAtTheTop
                    val bottomLeftPadding = shouldAddLeftPadding && showAtTheBottom
                    val bottomRightPadding = shouldAddRightPadding && showAtTheBottom

                    when {
                        // With no side insets, any horizontal padding left from an earlier call is
                        // removed from both bars.
                        safeInsetLeft == 0 && safeInsetRight == 0 -> {
                            bottomBarContainer.resetHorizontalPadding()
                            topBarContainer.resetHorizontalPadding()
                        }
                        leftPadding -> {
                            // Only the left padding is replaced; the other three sides keep their
                            // current values.
                            topBarContainer.setPadding(
                                safeInsetLeft,
                                topBarContainer.paddingTop,
                                topBarContainer.paddingRight,
                                topBarContainer.paddingBottom
                            )
                        }
                        rightPadding -> {
                            topBarContainer.setPadding(
                                topBarContainer.paddingLeft,
                                topBarContainer.paddingTop,
                                safeInsetRight,
                                topBarContainer.paddingBottom
                            )
                        }
                        bottomLeftPadding -> {
                            bottomBarContainer.setPadding(
                                safeInsetLeft,
                                bottomBarContainer.paddingTop,
                                bottomBarContainer.paddingRight,
                                bottomBarContainer.paddingBottom
                            )
                        }
                        bottomRightPadding -> {
                            bottomBarContainer.setPadding(
                                bottomBarContainer.paddingLeft,
                                bottomBarContainer.paddingTop,
                                safeInsetRight,
                                bottomBarContainer.paddingBottom
                            )
                        }
                    }
                }
            }
        }
    }
}
