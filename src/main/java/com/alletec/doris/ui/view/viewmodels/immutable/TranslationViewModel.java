/*
 * Looks up a text in three steps: the instance map, then the shared English defaults, then the key
 * itself. So get never returns null for a non-null key. With an empty map, get("ttsPlay") gives
 * "Play" and get("fooBar") gives "fooBar". Texts holding %s are returned with the placeholder
 * unfilled.
 */
package com.alletec.doris.ui.view.viewmodels.immutable;

import java.util.HashMap;
import java.util.Map;

/**
 * The UI's texts by key. A key the map lacks reads as its English default, and a key with no
 * default reads as the key itself.
 */
@SuppressWarnings("WeakerAccess")
public class TranslationViewModel {

    /**
     * Static, so every instance shares it. It is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("adsClose", "Close");
        DEFAULTS.put("audio", "Audio");
        DEFAULTS.put("connectedToChromecast", "Connected to %s");
        DEFAULTS.put("connectingToChromecast", "Connecting to %s");
        DEFAULTS.put("errorLoadingVideo", "Error loading video");
        DEFAULTS.put("forbiddenTerritoryMobile", "This video is not available in your territory");
        DEFAULTS.put("goLive", "Go live");
        DEFAULTS.put("live", "Live");
        DEFAULTS.put("nowPlaying", "Now playing");
        DEFAULTS.put("off", "Off");
        DEFAULTS.put("playbackQuality", "Quality");
        DEFAULTS.put("playbackRate", "Playback speed");
        DEFAULTS.put("playingLive", "Playing live");
        DEFAULTS.put("qualityAuto", "Auto");
        DEFAULTS.put("qualityHigh", "High");
        DEFAULTS.put("qualityLow", "Data saver");
        // The TV screen reader joins this to a seek, e.g. Seek(10000) reads "Forward 10 s".
        DEFAULTS.put("seconds", "s");
        DEFAULTS.put("settings", "Settings");
        DEFAULTS.put("skipAd", "Skip ad");
        DEFAULTS.put("skipAdIn", "Skip ad in");
        DEFAULTS.put("skipCredits", "Skip credits");
        DEFAULTS.put("skipIntro", "Skip intro");
        DEFAULTS.put("skipSpeedTooltip", "Press again to seek faster");
        DEFAULTS.put("subtitles", "Subtitles");
        DEFAULTS.put("tapToRetry", "Tap to retry");
        DEFAULTS.put("ttsBack", "Back");
        DEFAULTS.put("ttsClose", "Close");
        DEFAULTS.put("ttsForward", "Forward");
        DEFAULTS.put("ttsFullScreenOff", "Exit full screen");
        DEFAULTS.put("ttsFullScreenOn", "Full screen");
        DEFAULTS.put("ttsLiveBadge", "Live");
        DEFAULTS.put("ttsPause", "Pause");
        DEFAULTS.put("ttsPlay", "Play");
        DEFAULTS.put("ttsPlayer", "Player");
        DEFAULTS.put("ttsRestart", "Restart");
        DEFAULTS.put("ttsRetry", "Retry");
        DEFAULTS.put("ttsRewind", "Rewind");
        DEFAULTS.put("ttsSeekBar", "Seek bar");
        DEFAULTS.put("ttsSettings", "Settings");
        DEFAULTS.put("ttsShare", "Share");
        DEFAULTS.put("watchFromStart", "Watch from start");
        DEFAULTS.put("watchingVideoOnAnotherDevice", "You are watching on another device");
        DEFAULTS.put("youreNotAllowedVideoForbidden", "You are not allowed to watch this video");
    }

    /**
     * Public and reassignable; null is allowed, and get then uses only the defaults.
     */
    public Map<String, String> map;

    public TranslationViewModel() {
        // An empty map makes every key fall back to its default.
        this(new HashMap<>());
    }

    public TranslationViewModel(Map<String, String> map) {
        // Keeps the given map itself, so later changes to it show up in get.
        this.map = map;
    }

    public String get(String key) {
        // A key mapped to null is treated like a missing key and falls back.
        String value = map == null ? null : map.get(key);
        if (value != null) {
            return value;
        }
        String fallback = DEFAULTS.get(key);
        return fallback != null ? fallback : key;
    }
}
