/*
 * Pairs an overlay button with one factory, where the expanded component has two.
 */
package com.alletec.doris.ui.plugins

data class SideOverlayPluginComponent(
    val button: OverlayButton,
    val factory: OverlayPluginFactory
)
