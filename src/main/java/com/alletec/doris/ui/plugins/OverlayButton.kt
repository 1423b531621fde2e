/*
 * Describes an overlay's button by an icon URL and a label, both required.
 */
package com.alletec.doris.ui.plugins

data class OverlayButton(
    val iconUrl: String,
    val label: String
)
