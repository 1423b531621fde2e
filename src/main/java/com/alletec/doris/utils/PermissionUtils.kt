package com.alletec.doris.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object PermissionUtils {
    /**
     * Whether the app may run the media playback foreground service that audio-only playback
     * needs: FOREGROUND_SERVICE, and from API 34 FOREGROUND_SERVICE_MEDIA_PLAYBACK too.
     */
    @JvmStatic
    fun hasForegroundServicePermission(context: Context): Boolean {
        if (!isGranted(context, Manifest.permission.FOREGROUND_SERVICE)) return false
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
            isGranted(context, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK)
    }

    private fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
