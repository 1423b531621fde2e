/*
 * Builds fixed OverlayConfig samples: an Expanded config with a side and a bottom "splash"
 * component, and a Side config with a single side component. Each call creates new objects, so
 * callers can change the results without affecting later calls.
 */
package com.telrorix.util

import android.os.Bundle
import com.alletec.doris.ui.entity.overlay.OverlayConfig

object OverlayConfigTestDataSource {

    fun providerExpandedOverlayConfig(): OverlayConfig {
        // Both components of the expanded config share this one Bundle, so a change to its
        // contents is seen by both.
        val componentData = Bundle().apply {
            putString("componentId", "12345")
        }
        val sideSplashComponent = OverlayConfig.Component(
            "splash",
            OverlayConfig.Component.ComponentType.Side,
            componentData
        )

        val bottomSplashComponent = OverlayConfig.Component(
            "splash",
            OverlayConfig.Component.ComponentType.Bottom,
            componentData
        )
        // The list order is side first, then bottom, and a consumer that iterates components sees
        // them in that order.
        val components = mutableListOf<OverlayConfig.Component>().apply {
            add(sideSplashComponent)
            add(bottomSplashComponent)
        }

        return OverlayConfig(
            OverlayConfig.OverlayType.Expanded,
            iconId = "ic_schedule",
            iconDescription = "Icon Description",
            components = components
        )
    }

    fun provideSideOverlayConfig(): OverlayConfig {
        // This Bundle belongs to this call only and is not shared with the expanded config.
        val componentData = Bundle().apply {
            putString("componentId", "12345")
        }
        val splashComponent = OverlayConfig.Component(
            "splash",
            OverlayConfig.Component.ComponentType.Side,
            componentData
        )

        val components = mutableListOf<OverlayConfig.Component>().apply {
            add(splashComponent)
        }

        return OverlayConfig(
            OverlayConfig.OverlayType.Side,
            "ic_schedule",
            "Icon Description",
            components
        )
    }

}
