/*
 * Saves one PlayerSettings object as Gson JSON in a private preferences file and reads it back. A
 * missing key and stored JSON that Gson fails to parse both read back as null.
 */
package com.galrefen.sdk.android.utils

import android.content.Context

import com.google.gson.Gson
import com.galrefen.sdk.android.settings.PlayerSettings

class GalrefenSharedPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("galrefen-sdk", Context.MODE_PRIVATE)

    fun getRealmSettings(): PlayerSettings? {
        val json = preferences.getString(KEY_REALM_SETTINGS, null) ?: return null
        return try {
            Gson().fromJson(json, PlayerSettings::class.java)
        } catch (e: Throwable) {
            null
        }
    }

    fun setRealmSettings(settings: PlayerSettings?) {
        val json = settings?.let {
            Gson().toJson(it)
        }
        val editor = preferences.edit()
        // A null json string removes the key in SharedPreferences, so the next read returns null.
        editor.putString(KEY_REALM_SETTINGS, json)
        editor.apply()
    }

    companion object {
        private const val KEY_REALM_SETTINGS = "realmSettings"
    }
}
