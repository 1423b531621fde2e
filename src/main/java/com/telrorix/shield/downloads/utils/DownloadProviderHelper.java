package com.telrorix.shield.downloads.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.telrorix.shield.downloads.entity.AssetData;
import com.telrorix.shield.downloads.manager.DlmWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;

/**
 * Expiry rules, access-check batching and the offline licence helper's lifetime. Dates are epoch seconds; watch
 * periods are ISO-8601 durations of days, hours, minutes and seconds ("P30D", "PT48H").
 */
public class DownloadProviderHelper {

    private static final String TAG = "DownloadProviderHelper";
    /** Ids per access-check request, which keeps its URL short. */
    private static final int ACCESS_CHECK_BATCH_SIZE = 20;
    private static final Pattern DURATION = Pattern.compile(
            "P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    public String getUserAgent(Context context) {
        return Util.getUserAgent(context, "Shield");
    }

    /**
     * Never watched: download time + periodNoWatch. Watched to the end (max watch progress reached the duration
     * in extraData): first play + periodCompleteWatch. Otherwise first play + periodPartialWatch. Null when the
     * rule's date or period is missing.
     */
    public Long calculateExpiryDateFromPeriodConfig(AssetData asset) {
        if (asset == null) {
            return null;
        }
        Long base;
        Long period;
        if (asset.getPlayTime() == null) {
            base = asset.getDownloadTime();
            period = parseDuration(asset.getPeriodNoWatch());
        } else if (isWatchedToTheEnd(asset)) {
            base = asset.getPlayTime();
            period = parseDuration(asset.getPeriodCompleteWatch());
        } else {
            base = asset.getPlayTime();
            period = parseDuration(asset.getPeriodPartialWatch());
        }
        return base == null || period == null ? null : base + period;
    }

    /**
     * The earlier of the period expiry and now + the licence's remaining duration (the pair's first value, in
     * seconds); null when neither is known.
     */
    public Long calculateExpiryDate(AssetData asset, Pair<Long, Long> licenseDurationRemainingSec) {
        Long periodExpiry = calculateExpiryDateFromPeriodConfig(asset);
        Long licenseExpiry = null;
        if (licenseDurationRemainingSec != null && licenseDurationRemainingSec.first != null
                && licenseDurationRemainingSec.first >= 0 && licenseDurationRemainingSec.first != Long.MAX_VALUE) {
            licenseExpiry = System.currentTimeMillis() / 1000L + licenseDurationRemainingSec.first;
        }
        if (periodExpiry == null) {
            return licenseExpiry;
        }
        return licenseExpiry == null ? periodExpiry : Math.min(periodExpiry, licenseExpiry);
    }

    /**
     * As above, with the stored offline licence's remaining duration. A licence whose duration can't be read
     * gives null, which leaves the stored expiry as it is.
     */
    public Long calculateExpiryDate(AssetData asset, OfflineLicenseHelper helper) {
        String license = asset.getOfflineLicense();
        if (TextUtils.isEmpty(license)) {
            return calculateExpiryDate(asset, (Pair<Long, Long>) null);
        }
        try {
            return calculateExpiryDate(asset, helper.getLicenseDurationRemainingSec(Base64.decode(license, 0)));
        } catch (Exception e) {
            LogInstrumentation.d(TAG, "Can't read licence duration for id = " + asset.getId(), e);
            return null;
        }
    }

    public List<List<AssetData>> splitDataForBatch(List<AssetData> assets) {
        List<List<AssetData>> batches = new ArrayList<>();
        for (int i = 0; i < assets.size(); i += ACCESS_CHECK_BATCH_SIZE) {
            batches.add(new ArrayList<>(assets.subList(i, Math.min(assets.size(), i + ACCESS_CHECK_BATCH_SIZE))));
        }
        return batches;
    }

    /** Example: base/api/v2/download/accesscheck?vodIds=v1%2Cv2. */
    public String buildAccessCheckUrl(String apiBaseUrl, List<AssetData> batch) {
        List<String> ids = new ArrayList<>();
        for (AssetData asset : batch) {
            ids.add(asset.getId());
        }
        return Uri.parse(apiBaseUrl).buildUpon()
                .appendEncodedPath("api/v2/download/accesscheck")
                .appendQueryParameter("vodIds", TextUtils.join(",", ids))
                .build().toString();
    }

    /** Runs the block with a Widevine offline licence helper and releases the helper afterwards. */
    public <R> R useOfflineLicenseHelper(Context context, Function1<OfflineLicenseHelper, R> block) {
        OfflineLicenseHelper helper = OfflineLicenseHelper.newWidevineInstance("",
                DlmWrapper.getInstance(context).buildHttpDataSourceFactory(null),
                new DrmSessionEventListener.EventDispatcher());
        try {
            return block.invoke(helper);
        } finally {
            helper.release();
        }
    }

    private static boolean isWatchedToTheEnd(AssetData asset) {
        Long duration = asset.getDurationFromExtraData();
        Double maxWatchProgress = asset.getMaxWatchProgress();
        return duration != null && duration > 0 && maxWatchProgress != null && maxWatchProgress >= duration;
    }

    /** Seconds, or null for a missing or malformed duration. */
    private static Long parseDuration(String period) {
        if (period == null) {
            return null;
        }
        Matcher m = DURATION.matcher(period);
        if (!m.matches() || period.equals("P") || period.endsWith("T")) {
            return null;
        }
        long seconds = 0;
        long[] unit = {86400, 3600, 60, 1};
        for (int i = 0; i < 4; i++) {
            if (m.group(i + 1) != null) {
                seconds += Long.parseLong(m.group(i + 1)) * unit[i];
            }
        }
        return seconds;
    }
}
