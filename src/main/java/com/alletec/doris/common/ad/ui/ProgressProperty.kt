/*
 * Lets ObjectAnimator read and write a ProgressBar's progress through getProgress and setProgress
 * as an Int property.
 */
package com.alletec.doris.common.ad.ui

import android.util.Property
import android.widget.ProgressBar

internal class ProgressProperty(type: Class<Int>) : Property<ProgressBar, Int>(type, "progress") {
    override fun get(progressBar: ProgressBar): Int = progressBar.progress
    override fun set(progressBar: ProgressBar, progress: Int) = progressBar.setProgress(progress)
}
