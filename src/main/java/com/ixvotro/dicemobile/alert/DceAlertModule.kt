/*
 * Exposes a React Native module whose alert method shows a Material alert dialog built from a JS
 * config map and settles the supplied promise with what the user did. The activity check runs on
 * the calling thread, and the dialog is then built and shown on the UI thread, so alert returns
 * before anything appears on screen. A button click resolves with action "buttonClicked" plus
 * which button was pressed, and a cancel resolves with action "dismissed". The promise is rejected
 * if no usable activity exists or if building or showing the dialog throws.
 */
package com.ixvotro.dicemobile.alert

import android.view.View

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.module.annotations.ReactModule
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The annotation name and getName both read NAME, so JS sees this module as DceAlertManager.
 */
@ReactModule(name = DceAlertModule.NAME)
class DceAlertModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = NAME

    @ReactMethod
    fun alert(config: ReadableMap, promise: Promise) {
        // Null when the React context has no current activity, for example while the app is in the
        // background.
        val activity = reactApplicationContext.currentActivity

        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            promise.reject("E_NO_ACTIVITY", "Tried to show an alert while not attached to a resumed Activity")
            return
        }

        // Dialogs must be created and shown on the main thread, so all later work is posted there
        // and the promise settles asynchronously.
        UiThreadUtil.runOnUiThread {
            try {
                val builder = MaterialAlertDialogBuilder(activity)

                if (config.hasKey("title")) {
                    builder.setTitle(config.getString("title"))
                }

                if (config.hasKey("message")) {
                    builder.setMessage(config.getString("message"))
                }

                // Defaults to not cancelable: {} or cancelable=false both keep back presses and
                // outside touches from dismissing the dialog.
                builder.setCancelable(config.hasKey("cancelable") && config.getBoolean("cancelable"))

                // Handle button clicks
                val emitAction = { which: String ->
                    val result = Arguments.createMap()
                    result.putString("action", "buttonClicked")
                    result.putString("which", which)
                    promise.resolve(result)
                }

                // Each button is added only when its label key is present, and its click reports
                // the slot name rather than the label text.
                if (config.hasKey("buttonNeutral")) {
                    builder.setNeutralButton(config.getString("buttonNeutral")) { _, _ -> emitAction("neutral") }
                }
                if (config.hasKey("buttonNegative")) {
                    builder.setNegativeButton(config.getString("buttonNegative")) { _, _ -> emitAction("negative") }
                }
                if (config.hasKey("buttonPositive")) {
                    builder.setPositiveButton(config.getString("buttonPositive")) { _, _ -> emitAction("positive") }
                }

                // Runs only on a real cancel; button clicks dismiss without cancelling, so each
                // path resolves the promise once.
                builder.setOnCancelListener {
                    val result = Arguments.createMap()
                    result.putString("action", "dismissed")
                    promise.resolve(result)
                }

                val dialog = builder.create()

                // Apply the layout direction only when isRtl is passed explicitly from React Native
                if (config.hasKey("isRtl")) {
                    // Applied after create but before show, so the first frame is already laid out
                    // in the chosen direction.
                    dialog.window?.decorView?.let { decorView ->
                        decorView.layoutDirection = if (config.getBoolean("isRtl")) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
                    }
                }

                dialog.show()
            } catch (e: Exception) {
                // Any exception thrown while building or showing the dialog becomes a rejection
                // with code E_ALERT_FAILED.
                promise.reject("E_ALERT_FAILED", e)
            }
        }
    }

    companion object {
        const val NAME = "DceAlertManager"
    }
}
