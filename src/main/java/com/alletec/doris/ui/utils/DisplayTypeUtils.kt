package com.alletec.doris.ui.utils

import com.alletec.doris.ui.view.viewmodels.state.DisplayType

/** Comparisons of display types that decide how the player reacts to a display change. */
object DisplayTypeUtils {

    @JvmStatic
    fun isSame(first: DisplayType?, second: DisplayType?): Boolean = first == second

    /**
     * A rotation is the switch between REGULAR (portrait) and MAX (landscape, full screen): the
     * same layout family, so components are kept rather than rebuilt.
     */
    @JvmStatic
    fun isRotation(first: DisplayType?, second: DisplayType?): Boolean =
        first != second && isRegularOrMax(first) && isRegularOrMax(second)

    @JvmStatic
    fun isRegularOrMax(displayType: DisplayType?): Boolean = displayType?.isRegularOrMax() == true
}
