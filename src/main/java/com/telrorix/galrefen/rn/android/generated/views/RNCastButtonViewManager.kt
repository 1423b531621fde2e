/*
 * Registers the cast button as a React Native view. It builds each view with the service container
 * and a default output, and parses the JSON config prop before handing it to the view. It also
 * exposes a direct onTapEvent and releases each view when React drops it. No command is handled;
 * each one is only logged.
 */
package com.telrorix.galrefen.rn.android.generated.views

import com.telrorix.galrefen.rn.android.generated.RNServiceContainer
import com.telrorix.galrefen.rn.android.generated.common.JSONPayload
import com.telrorix.galrefen.rn.android.generated.common.Mappable
import com.telrorix.galrefen.rn.android.generated.types.RNCastButtonConfig
import com.telrorix.galrefen.rn.android.implementations.mobile.RNCastButtonView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RNCastButtonViewManagerDelegate
import com.facebook.react.viewmanagers.RNCastButtonViewManagerInterface
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@ReactModule(name = RNCastButtonViewManager.NAME)
class RNCastButtonViewManager( private val reactContext: ReactApplicationContext, private val serviceContainer: RNServiceContainer): SimpleViewManager<RNCastButtonView>(), RNCastButtonViewManagerInterface<RNCastButtonView> {

    /**
     * Created once per manager around this instance and returned by getDelegate.
     */
    private val delegate = RNCastButtonViewManagerDelegate(this)

    override fun getDelegate(): ViewManagerDelegate<RNCastButtonView> = delegate

    companion object {
        const val NAME = "RNCastButtonView"
    }

    override fun getName(): String { return NAME }

    override fun createViewInstance(context: ThemedReactContext): RNCastButtonView {
        // Uses the current activity as the view's context when one is attached, otherwise the
        // themed context.
        return RNCastButtonView(context.currentActivity ?: context, serviceContainer, RNCastButtonViewDefaultOutput(context))
    }

    override fun onDropViewInstance(view: RNCastButtonView) {
        super.onDropViewInstance(view)
        // Frees the view's own resources after the base class has dropped it.
        view.release()
    }

    @ReactProp(name = "config")
    override fun setConfig(view: RNCastButtonView, value: String?) {
        // Views that do not implement the input interface silently ignore the prop.
        if (view is RNCastButtonViewInput) {
            var data: Mappable? = null
            try {
                // The prop is a JSON string wrapping the config in a payload envelope; the type
                // token keeps the generic argument for Gson.
                val payloadType = object : TypeToken<JSONPayload<RNCastButtonConfig>>() {}.type
                val gson = Mappable.gson
                // A null parse result fails here and is handled like any other parse error
                val parsed: Mappable = gson.fromJson(value, payloadType)
                data = parsed
            } catch (e: Exception) {
                // On any parse failure data stays null, so the view's setConfig is skipped.
                println(e.toString())
            }
            if (data != null) {
                val payload = data as JSONPayload<RNCastButtonConfig>
                // The unwrapped config may still be null if the payload had no data field.
                view.setConfig(payload.data)
            }
        }
    }

    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        // Falls back to an empty mutable map when the base class returns null.
        val eventMap = super.getExportedCustomDirectEventTypeConstants() ?: mutableMapOf()
        eventMap["onTapEvent"] = mapOf(
            "registrationName" to "onTapEvent"
        )
        return eventMap
    }

    override fun receiveCommand(view: RNCastButtonView, commandId: String, args: ReadableArray?) {
        if (view is RNCastButtonViewInput) {
            // No command ids are defined, so every command falls through to the debug log.
            when (commandId) {
                else -> LogInstrumentation.d("RNCastButtonViewManager", "Unknown command: $commandId")
            }
        } else {
            LogInstrumentation.e("RNCastButtonViewManager", "Error: view does not implement Input")
        }
    }

}
