@file:JvmName("RNOverlayViewFactoryKt")

package com.telrorix.video.dorisui.overlay

import android.os.Bundle
import com.alletec.doris.ui.entity.overlay.OverlayConfig

/**
 * Null-safe on both sides. Two nulls count as the same, and a null never matches a non-null
 * config.
 */
fun OverlayConfig?.isSame(otherOne: OverlayConfig?): Boolean {

    // Check if they are the same reference
    if (this === otherOne) return true

    // Return false if any of them is null
    this ?: return false
    // After these returns both sides are smart-cast to non-null.
    otherOne ?: return false

    // Check for different types
    if (type != otherOne.type) return false

    // Check if the buttons are equal, if they are not, then return false. Note: one of them may be null
    if (this.button != otherOne.button) return false

    // Check if they are the same reference
    if (components === otherOne.components) return true

    // Return false if only one of them is null
    if (components == null || otherOne.components == null) return false

    // Check if the size is different, if that is the case them return false
    if (components!!.size != otherOne.components!!.size) return false

    // Make sure each element has a match
    return components!!.all { firstComponent ->
        otherOne.components!!.any { secondComponent ->
            firstComponent.isSame(secondComponent)
        }
    }
}

/**
 * Components match when their type, name and initial props all match.
 */
private fun OverlayConfig.Component?.isSame(otherOne: OverlayConfig.Component?): Boolean {
    // Check if they are the same reference
    if (this === otherOne) return true

    // Return false if any of them is null
    this ?: return false
    otherOne ?: return false

    // Check for different types
    if (this.type != otherOne.type) return false

    // Check for different names
    if (this.name != otherOne.name) return false

    // Check if initialProps match
    return this.initialProps.isSame(otherOne.initialProps)
}

/**
 * Nested bundles are compared recursively. Any other value is compared with equals.
 */
private fun Bundle?.isSame(otherOne: Bundle?): Boolean {
    // Check if they are the same reference
    if (this === otherOne) return true

    // Return false if any of them is null
    this ?: return false
    otherOne ?: return false

    // Both bundles must hold the same keys, then every key is compared
    if (this.keySet() != otherOne.keySet()) return false

    return this.keySet().all { key ->
        // Get objects from both bundles
        val firstValue = get(key)
        // A key missing from otherOne reads as null, so it only matches a null value here.
        val secondValue = otherOne[key]

        // Check if they are Bundles, if they are continue comparing them.
        if (firstValue is Bundle && secondValue is Bundle) {
            firstValue.isSame(secondValue)
        } else {
            firstValue == secondValue
        }
    }
}
