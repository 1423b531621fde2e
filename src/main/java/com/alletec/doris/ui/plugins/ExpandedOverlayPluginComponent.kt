/*
 * Pairs one overlay button with separate factories for the bottom and side overlays.
 */
package com.alletec.doris.ui.plugins

data class ExpandedOverlayPluginComponent(
    val button: OverlayButton,
    val bottomOverlayFactory: OverlayPluginFactory,
    val sideOverlayFactory: OverlayPluginFactory
)
