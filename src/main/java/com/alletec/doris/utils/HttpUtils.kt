package com.alletec.doris.utils

import android.content.Context
import android.os.Build
import androidx.media3.common.MediaLibraryInfo

object HttpUtils {
    /** "<app name>/<app version> (Linux; Android <release>) Doris/<release> Media3/<version>" */
    @JvmStatic
    fun getDorisUserAgent(context: Context, releaseVersion: String): String {
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        val appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "?"
        } catch (e: Exception) {
            "?"
        }
        return "$appName/$appVersion (Linux; Android ${Build.VERSION.RELEASE}) Doris/$releaseVersion " +
            "Media3/${MediaLibraryInfo.VERSION}"
    }
}
