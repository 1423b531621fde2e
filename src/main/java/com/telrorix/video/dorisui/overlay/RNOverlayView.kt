/*
 * Hosts a React Native component as overlay content: the component named in the config is mounted
 * when the view is attached to a window and unmounted when detached. Showing passes the configured
 * initial props to it, and hiding replaces them with a bundle that holds only the componentId.
 * With a null config nothing is mounted.
 */
package com.telrorix.video.dorisui.overlay

import android.content.Context
import android.os.Bundle
import android.view.View
import com.alletec.doris.ui.entity.overlay.OverlayConfig
import com.alletec.doris.ui.view.overlay.base.IOverlayContentView
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView

class RNOverlayView(context: Context, private val componentConfig: OverlayConfig.Component?) : ReactRootView(context), IOverlayContentView {

    /**
     * The application context must implement ReactApplication, or this cast throws while the view
     * is being constructed.
     */
    private val reactInstanceManager: ReactInstanceManager = (context.applicationContext as ReactApplication).reactNativeHost.reactInstanceManager

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        componentConfig ?: return
        val mainComponentName = componentConfig.name
        startReactApplication(reactInstanceManager, mainComponentName, null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unmountReactApplication()
    }

    override fun onShow() {
        componentConfig ?: return

        setAppProperties(componentConfig.initialProps)
    }

    override fun onHide() {
        componentConfig ?: return

        val configProps = componentConfig.initialProps
        val overlayProps = Bundle()
        // Only componentId is kept; when initialProps is null an empty Bundle is sent.
        if (configProps != null) {
            val componentId = configProps.getString("componentId")
            overlayProps.putString("componentId", componentId)
        }
        setAppProperties(overlayProps)
    }

    override fun getAsView(): View {
        return this
    }
}
