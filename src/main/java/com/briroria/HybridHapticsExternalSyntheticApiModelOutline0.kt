/*
 * Gathers static one-line forwarding methods: each hands its arguments unchanged to a single
 * Android framework or library call on the object passed in and returns that call's result, if
 * any, so the object keeps no state and adds no logic. Most methods share the name m and differ
 * only in their parameter lists, so the argument types pick the overload. @JvmStatic on each one
 * lets Java code call them as static methods on the class, without going through INSTANCE.
 */
package com.briroria

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetManager
import android.content.res.TypedArray
import android.content.res.loader.ResourcesLoader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewStructure
import android.view.WindowManager
import android.view.autofill.AutofillId

import com.facebook.react.views.textinput.ReactEditText
import com.google.android.gms.cast.CastRemoteDisplayLocalService
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.TextInputLayout
import com.henninghall.date_picker.generated.NumberPicker
import com.jakewharton.processphoenix.PhoenixService

import dalvik.system.DelegateLastClassLoader

object HybridHapticsExternalSyntheticApiModelOutline0 {
    /**
     * Returns the focusable mode that getFocusable reports for the picker, as an int rather than a
     * boolean.
     */
    @JvmStatic
    fun m(numberPicker: NumberPicker): Int {
        return numberPicker.getFocusable()
    }

    /**
     * Starts the service given by the intent as a foreground service and returns its component, or
     * null when no matching service exists.
     */
    @JvmStatic
    fun m(phoenixService: PhoenixService, intent: Intent): ComponentName? {
        return phoenixService.startForegroundService(intent)
    }

    /**
     * Registers the receiver with explicit flags, such as the exported or not-exported choice, and
     * returns the first matching sticky intent, or null if there is none.
     */
    @JvmStatic
    fun m(castRemoteDisplayLocalService: CastRemoteDisplayLocalService, broadcastReceiver: BroadcastReceiver?, intentFilter: IntentFilter, flags: Int): Intent? {
        return castRemoteDisplayLocalService.registerReceiver(broadcastReceiver, intentFilter, flags)
    }

    /**
     * Creates an empty loader; it has no resource providers until some are added to it.
     */
    @JvmStatic
    fun m(): ResourcesLoader {
        return ResourcesLoader()
    }

    /**
     * Returns a builder for a typeface read from the asset at path; no typeface exists until build
     * is called on it.
     */
    @JvmStatic
    fun m(assetManager: AssetManager, path: String): Typeface.Builder {
        return Typeface.Builder(assetManager, path)
    }

    @JvmStatic
    fun m(textInputLayout: TextInputLayout): AutofillId? {
        return textInputLayout.getAutofillId()
    }

    /**
     * The loader looks in dexPath before it asks parent, which reverses the usual parent-first
     * order for non-boot classes.
     */
    @JvmStatic
    fun m(dexPath: String, parent: ClassLoader?): DelegateLastClassLoader {
        return DelegateLastClassLoader(dexPath, parent)
    }

    @JvmStatic
    fun m_2() {
    }

    /**
     * The cutout mode is only written into the params object; it takes effect once the params are
     * applied to a window.
     */
    @JvmStatic
    fun m(layoutParams: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }

    @JvmStatic
    fun m(reactEditText: ReactEditText, drawable: Drawable) {
        reactEditText.setTextSelectHandleLeft(drawable)
    }

    @JvmStatic
    fun m(appBarLayout: AppBarLayout, isCluster: Boolean) {
        appBarLayout.setKeyboardNavigationCluster(isCluster)
    }

    @JvmStatic
    fun m(textInputLayout: TextInputLayout, viewStructure: ViewStructure, flags: Int) {
        textInputLayout.onProvideAutofillStructure(viewStructure, flags)
    }

    @JvmStatic
    fun m(numberPicker: NumberPicker, focusable: Int) {
        numberPicker.setFocusable(focusable)
    }

    /**
     * Records how the styleable attributes were resolved, for use by tools that inspect view
     * attributes.
     */
    @JvmStatic
    fun m(numberPicker: NumberPicker, context: Context, styleable: IntArray, attributeSet: AttributeSet?, typedArray: TypedArray, defStyleAttr: Int, defStyleRes: Int) {
        numberPicker.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes)
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun `m$1`(textInputLayout: TextInputLayout, viewStructure: ViewStructure, flags: Int) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags)
    }

    @JvmStatic
    fun `m$2`() {
    }
}
