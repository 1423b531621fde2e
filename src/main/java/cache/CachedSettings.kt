package cache

import com.galrefen.sdk.android.settings.PlayerSettings

/**
 * Player settings cached together with the language code they were created for.
 *
 * [languageCode] may be `null`.
 */
internal data class CachedSettings(
    val languageCode: String?,
    val settings: PlayerSettings,
)
