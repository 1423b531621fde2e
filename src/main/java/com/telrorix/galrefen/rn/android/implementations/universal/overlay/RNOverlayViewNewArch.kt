/*
 * Hosts a React Native surface, built from the configured component name and initial props, inside
 * an overlay content view. The surface starts when the view attaches to a window and stops when it
 * detaches. onShow and onHide push new initial props to it. If the React host is null, the surface
 * stays null, the view stays empty and every lifecycle call does nothing.
 */
package com.telrorix.galrefen.rn.android.implementations.universal.overlay

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.telrorix.galrefen.rn.android.generated.types.RNPluginComponent
import com.alletec.doris.ui.view.overlay.base.IOverlayContentView
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.bridge.Arguments
import com.facebook.react.interfaces.fabric.ReactSurface
import com.facebook.react.runtime.ReactSurfaceImpl

class RNOverlayViewNewArch(
    context: Context,
    private val componentConfig: RNPluginComponent,
) : FrameLayout(context), IOverlayContentView {

    /**
     * Null when the host is null; the initial props passed here are null when the config has none.
     */
    private val reactSurface: ReactSurface? =
        getReactHost()?.createSurface(
            context,
            componentConfig.name,
            getRnInitialProps(componentConfig)
        )

    init {
        reactSurface?.let {
            addView(
                it.view,
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }

    override fun getAsView(): View = this

    private fun getReactHost(): ReactHost? {
        // Requires the application context to implement ReactApplication; otherwise the cast
        // throws.
        return (context.applicationContext as ReactApplication).reactHost
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Comparing with false skips both a null surface and one already running, so reattaching
        // does not start it twice.
        if (reactSurface?.isRunning == false) {
            reactSurface.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reactSurface?.stop()
    }

    override fun onShow() {
        // Without configured initial props, onShow sends no update.
        val props = getRnInitialProps(componentConfig) ?: return
        updateInitProps(props)
    }

    override fun onHide() {
        // Hiding replaces the props with only componentId, e.g. {componentId: "a", title: "b"}
        // becomes {componentId: "a"}; with no initial props the bundle is empty.
        val props = Bundle().apply {
            componentConfig.initialProps?.let { initialProps ->
                putString(
                    "componentId",
                    initialProps["componentId"]?.toString()
                )
            }
        }
        updateInitProps(props)
    }

    private fun updateInitProps(props: Bundle) {
        // Only ReactSurfaceImpl exposes updateInitProps, so other surface types never get the
        // update.
        if (reactSurface is ReactSurfaceImpl) {
            reactSurface.updateInitProps(props)
        }
    }

    private fun getRnInitialProps(componentConfig: RNPluginComponent): Bundle? {
        return componentConfig.initialProps?.let {
            Arguments
                .makeNativeMap(it)
                ?.let { map -> Arguments.toBundle(map) }
        }
    }

}
