/*
 * Writes a PlayerSettings through one GalrefenSharedPreferences and reads it back through a fresh
 * one, so the values must come from storage rather than memory. It also checks that an unparsable
 * stored value, or a stored null, reads back as null. Finally, copy must give a settings object
 * whose translations map is separate from the original's.
 */
package com.galrefen.sdk.android

import com.alletec.doris.entity.SeekInterval
import com.galrefen.sdk.android.settings.PlayerSettings
import com.galrefen.sdk.android.utils.GalrefenSharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The persisted copy of the realm's settings, which resolveSettings falls back to offline. */
@RunWith(RobolectricTestRunner::class)
class SettingsPersistenceTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * One value for each kind of field checked: a map, a SeekInterval, a string, an int and a
     * boolean.
     */
    private fun settings() = PlayerSettings().apply {
        translations = hashMapOf("skipAd" to "Skip")
        seekIntervalVod = SeekInterval(10_000L, 15_000L)
        defaultDataSaverMode = "DATA_SAVER"
        dataSaverThreshold = 720
        isPalSdkEnabled = true
    }

    @Test
    fun storedSettingsComeBackInANewPreferencesInstance() {
        GalrefenSharedPreferences(context).setRealmSettings(settings())

        // A new instance, so nothing held by the first one can answer.
        val restored = GalrefenSharedPreferences(context).getRealmSettings()!!

        assertEquals("Skip", restored.translations["skipAd"])
        assertEquals(SeekInterval(10_000L, 15_000L), restored.seekIntervalVod)
        assertEquals("DATA_SAVER", restored.defaultDataSaverMode)
        assertEquals(720, restored.dataSaverThreshold)
        assertEquals(true, restored.isPalSdkEnabled)
    }

    @Test
    fun unreadableOrRemovedSettingsGiveNull() {
        // Writes unparsable text straight into the "galrefen-sdk" preferences under
        // "realmSettings"; getRealmSettings must give null for it rather than throw.
        context.getSharedPreferences("galrefen-sdk", 0).edit().putString("realmSettings", "{not json").commit()
        assertNull(GalrefenSharedPreferences(context).getRealmSettings())

        val preferences = GalrefenSharedPreferences(context)
        preferences.setRealmSettings(settings())
        // Setting null after a real value clears the stored one.
        preferences.setRealmSettings(null)
        assertNull(preferences.getRealmSettings())
    }

    @Test
    fun copyKeepsEveryFieldButHoldsItsOwnTranslations() {
        val original = settings()

        val copy = original.copy()
        // Changing the copy's map must leave the original's "Skip" in place, which is checked
        // last.
        copy.translations["skipAd"] = "Passer"

        assertEquals("DATA_SAVER", copy.defaultDataSaverMode)
        assertEquals(720, copy.dataSaverThreshold)
        assertEquals(original.seekIntervalVod, copy.seekIntervalVod)
        assertEquals("Skip", original.translations["skipAd"])
    }
}
