/*
 * Holds the backward and forward seek steps for VOD and live playback, and picks one by video type
 * and display type.
 */
package com.alletec.doris.ui.view.viewmodels.immutable;

import com.alletec.doris.entity.SeekInterval;
import com.alletec.doris.entity.VideoType;
import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel;
import com.alletec.doris.ui.view.viewmodels.state.DisplayType;

@SuppressWarnings("WeakerAccess")
public class SeekBarViewModel extends BaseViewModel {

    private final SeekInterval seekIntervalVod;
    private final SeekInterval seekIntervalLive;

    /**
     * Uses 30 000 ms in both directions for both VOD and live.
     */
    public SeekBarViewModel() {
        seekIntervalVod = new SeekInterval(30 * 1000, 30 * 1000);
        seekIntervalLive = new SeekInterval(30 * 1000, 30 * 1000);
    }

    public SeekBarViewModel(long vodBackwardIntervalMs, long vodForwardIntervalMs, long liveBackwardIntervalMs, long liveForwardIntervalMs) {
        seekIntervalVod = new SeekInterval(vodBackwardIntervalMs, vodForwardIntervalMs);
        seekIntervalLive = new SeekInterval(liveBackwardIntervalMs, liveForwardIntervalMs);
    }

    public SeekInterval getSeekInterval(VideoType videoType) {
        return getSeekInterval(videoType, DisplayType.REGULAR);
    }

    /**
     * MINIBAR always gets a new 10 000 ms step each way, whatever the video type. Any other
     * display returns the stored VOD interval for VideoType.VOD and the live interval for every
     * other type, including null.
     */
    public SeekInterval getSeekInterval(VideoType videoType, DisplayType displayType) {
        if (displayType == DisplayType.MINIBAR) {
            return new SeekInterval(10 * 1000, 10 * 1000);
        } else {
            return videoType == VideoType.VOD ? seekIntervalVod : seekIntervalLive;
        }
    }
}
