/*
 * Passes each playback stats update straight to its view, which renders the text; the component
 * holds no state of its own besides the view from its base class.
 */
package com.alletec.doris.ui.view.components.mobile.nerdstats;

import com.alletec.doris.analytics.playback.PlaybackStats;
import com.alletec.doris.ui.view.components.mobile.nerdstats.base.BaseNerdStatsComponent;

/**
 * Mobile implementation of {@link BaseNerdStatsComponent}.
 */
public class MobileNerdStatsComponent extends BaseNerdStatsComponent<MobileNerdStatsView> {

    public MobileNerdStatsComponent(MobileNerdStatsView view) {
        super(view);
    }

    @Override
    public void updateStats(PlaybackStats stats) {
        view.updateStats(stats);
    }
}
