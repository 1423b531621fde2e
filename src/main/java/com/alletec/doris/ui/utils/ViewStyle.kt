package com.alletec.doris.ui.utils

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alletec.doris.ui.R

/** The red of the live badge's dot (and of the badge when at the live edge). */
val View.liveDotColor: Int
    get() = ContextCompat.getColor(context, R.color.doris_ui_live)

/** The live badge's background: the live red, a third transparent. */
val View.liveBackgroundColor: Int
    get() = ContextCompat.getColor(context, R.color.doris_ui_live).let {
        Color.argb(0xAA, Color.red(it), Color.green(it), Color.blue(it))
    }

/** The player UI's typeface in the given style (normal by default). */
fun TextView.setGalrefenFont(style: Int = Typeface.NORMAL) {
    setTypeface(Typeface.SANS_SERIF, style)
}
