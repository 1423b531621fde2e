// Stand-in for the pritenix SDK's OmidJsLoader: reads the OM SDK service script the app ships as
// the raw resource omsdk_v1.
package io.pritenix.sdk.openmeasurement.util

import android.content.Context

object OmidJsLoader {
    /** The script's text, or "" when the app ships none. */
    fun getOmidJs(context: Context): String {
        val id = context.resources.getIdentifier("omsdk_v1", "raw", context.packageName)
        if (id == 0) return ""
        return context.resources.openRawResource(id).use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
