package com.galrefen.sdk.android.vcid

import android.os.Handler
import android.os.Looper
import com.alletec.doris.ui.entity.watermark.WatermarkLabel
import com.google.gson.JsonElement

/**
 * Turns the channel's messages into the watermark label shown over the video:
 * {"text": "...", "position": "TOP_LEFT" | "TOP_RIGHT" | "CENTER" | "BOTTOM_LEFT" | "BOTTOM_RIGHT"}
 * (position optional, case ignored, top right by default). A message without text, or one that
 * is not an object, removes the label; stopping removes it too. Labels are handed on on the main
 * thread.
 */
class VcidPluginImpl(
    private val pubNubManager: PubNubManager,
    private val onLabel: (WatermarkLabel?) -> Unit,
) : VcidPlugin {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun start() {
        pubNubManager.subscribe { message ->
            val label = toLabel(message)
            mainHandler.post { onLabel(label) }
        }
    }

    override fun stop() {
        pubNubManager.unsubscribe()
        mainHandler.post { onLabel(null) }
    }

    override fun release() {
        pubNubManager.release()
        mainHandler.removeCallbacksAndMessages(null)
    }

    internal fun toLabel(message: JsonElement): WatermarkLabel? {
        if (!message.isJsonObject) return null
        val json = message.asJsonObject
        val text = json.get("text")?.takeIf { it.isJsonPrimitive }?.asString
        if (text.isNullOrEmpty()) return null
        val positionName = json.get("position")?.takeIf { it.isJsonPrimitive }?.asString
        val position = WatermarkLabel.Position.entries.firstOrNull { it.name.equals(positionName, ignoreCase = true) }
            ?: WatermarkLabel.Position.TOP_RIGHT
        return WatermarkLabel(text, position)
    }
}
