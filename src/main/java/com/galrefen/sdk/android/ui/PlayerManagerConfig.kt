/*
 * Exposes settings of a running player. bandwidthPolicy and localizationConfig keep no copy: each
 * read and each write goes straight to the player or the localization service. Reads therefore
 * give the current value there, and writes replace it.
 */
package com.galrefen.sdk.android.ui

import com.alletec.doris.DorisMultiPlayer
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.service.LocalizationService

/** Player settings the app may change while it plays: data saving, languages and the toggles. */
class PlayerManagerConfig(
    private val player: DorisMultiPlayer,
    private val localizationService: LocalizationService,
    toggles: PlayerManagerConfigToggles,
) {
    val playerManagerConfigToggles: PlayerManagerConfigToggles = toggles

    var bandwidthPolicy: BandwidthPolicy
        get() = player.bandwidthPolicy
        set(value) {
            player.bandwidthPolicy = value
        }

    var localizationConfig: LocalizationService.Config
        get() = localizationService.config
        set(value) {
            localizationService.config = value
        }
}
