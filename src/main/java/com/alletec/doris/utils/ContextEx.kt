package com.alletec.doris.utils

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.Display
import android.view.WindowManager
import android.view.WindowMetrics
import androidx.core.content.ContextCompat
import androidx.media3.common.util.Util
import kotlin.math.roundToInt

public fun Context.isPictureInPicturePermissionGranted(): Boolean {
    // A null result from checkOp counts as not granted.
    return checkOp(AppOpsManager.OPSTR_PICTURE_IN_PICTURE) == AppOpsManager.MODE_ALLOWED
}

/**
 * @see AppOpsManager.checkOp
 */
public fun Context.checkOp(op: String): Int? {
    // Gives null rather than a mode when the service is unavailable or the check throws, so
    // callers must treat null as unknown.
    val appOpsManager: AppOpsManager = ContextCompat.getSystemService(this, AppOpsManager::class.java) ?: return null
    return runCatching {
        appOpsManager.checkOpNoThrow(op, applicationInfo.uid, packageName)
    }.getOrNull()
}

/**
 * Converts dips to pixels.
 *
 * @param dp Size in dp.
 * @return Size in pixels.
 */
public fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

/**
 * Converts dips to pixels.
 *
 * @param dp Size in dp.
 * @return Size in pixels.
 */
public fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).roundToInt()

/**
 * Converts dips to pixels.
 *
 * @param dp Size in dp.
 * @return Size in pixels.
 */
public fun Context.dpToFloatPx(dp: Float): Float = dp * resources.displayMetrics.density

/**
 * Converts pixels to dips.
 *
 * @param px Size in pixels.
 * @return Size in dp.
 */
public fun Context.pxToDp(px: Int): Float = px / resources.displayMetrics.density

/**
 * Converts pixels to dips.
 *
 * @param px Size in pixels.
 * @return Size in dp.
 */
public fun Context.pxToDp(px: Float): Float = px / resources.displayMetrics.density

/**
 * Converts pixels to dips.
 *
 * @param px Size in pixels.
 * @return Size in dp.
 */
public fun Context.pxToDp(px: Double): Double = px / resources.displayMetrics.density

/**
 * Checks if the current device's orientation is landscape.
 *
 * @return `true` if the device's orientation is landscape, `false` otherwise.
 */
public fun Context.isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * Checks if the current device's orientation is portrait.
 *
 * @return `true` if the device's orientation is portrait, `false` otherwise.
 */
public fun Context.isPortrait(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * Checks if the device is a tablet.
 *
 * @return `true` if the device is a tablet, `false` otherwise.
 */
public fun Context.isTablet(): Boolean {
    // screenLayout packs several fields; masking isolates the size class. Large and xlarge sizes
    // both count as tablet.
    val screenLayoutOffset = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
    return screenLayoutOffset >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

/**
 * Also true for devices matched by isMetaQuest, even when Util.isTv returns false.
 */
public fun Context.isTv(): Boolean = Util.isTv(this) || isMetaQuest()

public fun Context.isMetaQuest(): Boolean {
    return "Oculus".equals(Build.MANUFACTURER, ignoreCase = true) ||
        "oculus".equals(Build.BRAND, ignoreCase = true)
}

public fun Context.isFireTv(): Boolean {
    return packageManager.hasSystemFeature("amazon.hardware.fire_tv")
}

public fun Context.withResourceUiMode(): Context {
    // Returns this context unchanged unless the device counts as TV and its configuration does not
    // already report television UI mode.
    if (!isTv() || resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION) return this

    // The wrapper takes the overridden configuration and a copy of the current theme, so styled
    // attributes still resolve as before.
    return Configuration(resources.configuration)
        .apply {
            // Forces television UI mode but keeps the current night-mode bits, so light or dark
            // selection is preserved.
            uiMode = Configuration.UI_MODE_TYPE_TELEVISION or (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        }
        .let { configuration -> ContextThemeWrapper(this, 0).apply { applyOverrideConfiguration(configuration) }.also { applicationContext -> applicationContext.theme.setTo(theme) } }
}

/**
 * Returns the maximum window size compat.
 *
 * - On API version 30 and above, retrieves the maximum bounds from the window metrics.
 * - On lower API versions, uses the real display size.
 *
 * @return a [Point] representing the maximum window size.
 */
public fun Context.getMaximumWindowSizeCompat(): Point {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // A missing WindowManager gives a 0x0 point, not null.
        val maxBounds: Rect? = ContextCompat.getSystemService(this, WindowManager::class.java)?.maximumWindowMetrics?.bounds
        return Point(maxBounds?.width() ?: 0, maxBounds?.height() ?: 0)
    }
    val display: Display? = ContextCompat.getSystemService(this, WindowManager::class.java)?.defaultDisplay
    // Below API 30 the real display size includes system decoration areas. Without a display, the
    // point stays 0x0.
    return Point().apply { display?.getRealSize(this) }
}

/**
 * Gets the current window size compatibility point.
 *
 * This function retrieves the current window size in pixels in a compatible manner
 * based on the Android SDK version.
 *
 * @return a [Point] representing the current window size in pixels.
 *
 * @see android.view.WindowMetrics
 */
public fun Context.getCurrentWindowSizeCompat(): Point {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics: WindowMetrics? = ContextCompat.getSystemService(this, WindowManager::class.java)?.currentWindowMetrics
        return Point(windowMetrics?.bounds?.width() ?: 0, windowMetrics?.bounds?.height() ?: 0)
    }
    val display: Display? = ContextCompat.getSystemService(this, WindowManager::class.java)?.defaultDisplay
    // Unlike getRealSize, getSize excludes system decoration areas. Without a display, the point
    // stays 0x0.
    return Point().apply { display?.getSize(this) }
}

/**
 * Returns the maximum window width compat.
 */
public fun Context.getMaximumWindowWidth(): Int = getMaximumWindowSizeCompat().x

/**
 * Returns the maximum window height compat.
 */
public fun Context.getMaximumWindowHeight(): Int = getMaximumWindowSizeCompat().y

/**
 * Opens a click-through URL.
 *
 * @param url The URL to open.
 */
public fun Context.openClickThroughUrl(url: String?) {
    // A null or empty URL does nothing. Parsing does not validate the URL, and startActivity
    // throws if no activity handles it.
    if (url?.isNotEmpty() == true) {
        // Create a new Intent to view the click-through URL
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Start the activity with the intent
        startActivity(intent)
    }
}

/**
 * Method that starts a foreground service with the given [Intent].
 *
 * @param intent The intent to start the service with.
 * @return The ComponentName of the started service.
 */
public fun Context.startForegroundServiceCompat(intent: Intent?): ComponentName? {
    // startForegroundService exists from API 26. A service started this way must call
    // startForeground promptly or the system stops it.
    return if (Util.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(intent)
    } else {
        startService(intent)
    }
}
