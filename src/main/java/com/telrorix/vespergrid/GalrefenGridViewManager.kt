/*
 * Bridges a React Native component to an EpgView: createViewInstance makes the view, setGridData
 * turns the gridData map into config updates and an EpgData, and the scroll commands go straight
 * to the view. Config is applied before the data is set. Parsing goes through the companion's
 * small readers, which treat a missing key and a null value alike and return null for both, so an
 * absent setting leaves the current one in place.
 */
package com.telrorix.vespergrid

import android.graphics.Color
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.GalrefenGridViewManagerDelegate
import com.facebook.react.viewmanagers.GalrefenGridViewManagerInterface
import com.telrorix.vespergrid.epgview.EpgView
import com.telrorix.vespergrid.epgview.data.EpgData

/**
 * The GalrefenGridView component: an [EpgView] fed by the gridData prop.
 *
 * gridData: { startTime, endTime (epoch ms), channels: [{ id, name, imageUrl?, isFavourite?,
 * isLocked?, category?, programs?: [{ id, title, startTime, endTime, rating? }] }], config?: {
 * backgroundColor?, primaryColor?, liveNowColor? (colour numbers or "#rrggbb"), itemHeight?,
 * channelWidth?, channelLeftPadding?, categoryHeight? (dp), is24HourFormat?,
 * programPlaybackEnabled?, showPlayIcon? ("always" | "live" | "never"), contentLocked? } }.
 * A channel without programs is still loading and shows a placeholder.
 */
class GalrefenGridViewManager : SimpleViewManager<EpgView>(), GalrefenGridViewManagerInterface<EpgView> {
    /**
     * The generated delegate routes incoming props and commands to the setter and command methods
     * of this class.
     */
    private val delegate = GalrefenGridViewManagerDelegate<EpgView, GalrefenGridViewManager>(this)

    override fun getName(): String = NAME

    override fun getDelegate(): ViewManagerDelegate<EpgView> = delegate

    override fun createViewInstance(context: ThemedReactContext): EpgView = EpgView(context)

    /**
     * A null map leaves the view untouched; a map without config keeps every current setting, and
     * each config key present overwrites only its own setting.
     */
    override fun setGridData(view: EpgView, value: ReadableMap?) {
        if (value == null) return
        value.map("config")?.let { applyConfig(view.epgViewConfig, it) }
        view.setEpgData(parseEpgData(value))
    }

    override fun scrollToNow(view: EpgView) {
        view.scrollToNow()
    }

    override fun scrollToDate(view: EpgView, date: Double) {
        // The date is a JS number of epoch milliseconds; toLong drops any fraction.
        view.scrollToTime(date.toLong())
    }

    companion object {
        const val NAME = "GalrefenGridView"

        fun parseEpgData(map: ReadableMap): EpgData {
            // Unlike the other keys, startTime and endTime are read without the presence check, so
            // gridData must carry them.
            val start = map.getDouble("startTime").toLong()
            val end = map.getDouble("endTime").toLong()
            val channels = map.getArray("channels")
            // A null channels array gives a range of size zero, so the !! below is reached only
            // when the array exists.
            val list = (0 until (channels?.size() ?: 0)).map { i ->
                val channel = channels!!.getMap(i)!!
                // A null programs value gives null here rather than an empty list, and that null
                // is passed on to EpgData.layOutRow.
                val programs = channel.getArray("programs")?.let { array ->
                    (0 until array.size()).map { j ->
                        val program = array.getMap(j)!!
                        val from = program.getDouble("startTime").toLong()
                        val to = program.getDouble("endTime").toLong()
                        // Ids are read as doubles and truncated, so they must be numbers;
                        // millisForWidth is the program's own span, 1,800,000 for a 30-minute
                        // program.
                        EpgData.EpgProgram(
                            id = program.getDouble("id").toLong(),
                            title = program.string("title") ?: "",
                            startTime = from,
                            endTime = to,
                            millisForWidth = to - from,
                            rating = program.string("rating"),
                        )
                    }
                }
                EpgData.EpgChannel(
                    id = channel.getInt("id"),
                    name = channel.string("name") ?: "",
                    imageUrl = channel.string("imageUrl"),
                    isFavourite = channel.bool("isFavourite") ?: false,
                    isLocked = channel.bool("isLocked") ?: false,
                    category = channel.string("category"),
                    programs = EpgData.layOutRow(programs, start, end),
                )
            }
            return EpgData(start, end, list)
        }

        private fun applyConfig(config: EpgViewConfig, map: ReadableMap) {
            // backgroundColor is a plain property of the config, not a state flow like the other
            // settings.
            map.color("backgroundColor")?.let { config.backgroundColor = it }
            map.color("primaryColor")?.let { config.primaryColorState.value = it }
            map.color("liveNowColor")?.let { config.liveNowColorState.value = it }
            // Sizes arrive as JS numbers and are truncated to whole dp, so 12.9 becomes 12.
            map.int("itemHeight")?.let { config.itemHeightState.value = it }
            map.int("channelWidth")?.let { config.channelWidthState.value = it }
            map.int("channelLeftPadding")?.let { config.channelLeftPaddingState.value = it }
            map.int("categoryHeight")?.let { config.categoryHeightState.value = it }
            map.bool("is24HourFormat")?.let { config.is24HourFormatState.value = it }
            map.bool("programPlaybackEnabled")?.let { config.programPlaybackEnabledState.value = it }
            // Matching ignores case, so "live" and "LIVE" both select LIVE.
            map.string("showPlayIcon")?.let { name ->
                // An unknown value keeps the current setting.
                EpgViewConfig.ShowPlayIcon.entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
                    ?.let { config.showPlayIconState.value = it }
            }
            // contentLocked replaces the whole Translation, which holds only that one text.
            map.string("contentLocked")?.let { config.translationState.value = EpgViewConfig.Translation(it) }
        }

        /**
         * A key present with a null value counts as absent, so JS can send null to leave a setting
         * as it is.
         */
        private fun ReadableMap.has(key: String) = hasKey(key) && !isNull(key)
        private fun ReadableMap.string(key: String) = if (has(key)) getString(key) else null
        private fun ReadableMap.bool(key: String) = if (has(key)) getBoolean(key) else null
        private fun ReadableMap.int(key: String) = if (has(key)) getDouble(key).toInt() else null
        private fun ReadableMap.map(key: String) = if (has(key)) getMap(key) else null
        /**
         * A string goes through Color.parseColor, which throws on text it can't read; a number is
         * narrowed through Long, so 4294901760 (0xFFFF0000) wraps to the signed int -65536, the
         * same ARGB bits.
         */
        private fun ReadableMap.color(key: String): Int? = when {
            !has(key) -> null
            getType(key) == ReadableType.String -> Color.parseColor(getString(key))
            else -> getDouble(key).toLong().toInt()
        }
    }
}
