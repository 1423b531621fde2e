package com.alletec.doris.common.ad.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alletec.doris.common.ad.sdk.AdvertBreak;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;

/** Look-ups in a session's ad breaks. */
public final class AdUtil {

    private AdUtil() {
    }

    /** The break at breakIndex, or null when there is none. */
    @Nullable
    public static AdvertBreak getAdBreak(int breakIndex, @Nullable AdvertBreak[] breaks) {
        if (breaks == null || breakIndex < 0 || breakIndex >= breaks.length) {
            return null;
        }
        return breaks[breakIndex];
    }

    /** The break whose start, written as a decimal string, equals startMsKey; null when none does. */
    @Nullable
    public static AdvertBreak getAdBreak(String startMsKey, @Nullable AdvertBreak[] breaks) {
        if (breaks == null || startMsKey == null) {
            return null;
        }
        for (AdvertBreak adBreak : breaks) {
            if (adBreak != null && startMsKey.equals(String.valueOf(adBreak.startMs))) {
                return adBreak;
            }
        }
        return null;
    }

    /** The clip at index in the break, or null when the break or the clip is missing. */
    @Nullable
    public static AdvertBreakClip getBreakClip(int index, @Nullable AdvertBreak adBreak) {
        if (adBreak == null || adBreak.adverts == null || index < 0 || index >= adBreak.adverts.length) {
            return null;
        }
        return adBreak.adverts[index];
    }

    /**
     * The index of the ad with adId in the break: index itself when the clip there has that id (or
     * no id is known), else the first clip with the id; index when no clip has it.
     */
    public static int getAdIndex(int index, @Nullable String adId, @Nullable AdvertBreak adBreak) {
        if (adBreak == null || adBreak.adverts == null || TextUtils.isEmpty(adId)) {
            return index;
        }
        AdvertBreakClip clip = getBreakClip(index, adBreak);
        if (clip != null && adId.equals(clip.adId)) {
            return index;
        }
        for (int i = 0; i < adBreak.adverts.length; i++) {
            AdvertBreakClip other = adBreak.adverts[i];
            if (other != null && adId.equals(other.adId)) {
                return i;
            }
        }
        return index;
    }
}
