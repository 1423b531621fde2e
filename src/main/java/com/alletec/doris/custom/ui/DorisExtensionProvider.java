/*
 * Picks the ad-handling extension for a source from its ad type and builds it with the player, the
 * service container and the player view kept since construction. Sources with no ad type, or with
 * a type the switch does not handle, get the shared dummy extension.
 */
package com.alletec.doris.custom.ui;

import com.alletec.doris.ExoDoris;
import com.alletec.doris.custom.ui.view.components.SimplePlayerView;
import com.alletec.doris.entity.AdType;
import com.alletec.doris.entity.Source;
import com.alletec.doris.ext.imacsai.ExoDorisImaCsaiExtension;
import com.alletec.doris.ext.imacsailive.ExoDorisImaCsaiLiveExtension;
import com.alletec.doris.ext.imadai.ExoDorisImaDaiExtension;
import com.alletec.doris.ext.mediatailor.ssai.ExoDorisAmtSsaiExtension;
import com.alletec.doris.ext.yossai.ExoDorisYoSsaiExtension;
import com.alletec.doris.extension.ExoDorisExtension;
import com.alletec.doris.service.ServiceContainer;

public class DorisExtensionProvider implements ExoDorisExtension.Provider {

    /**
     * Passed to every extension built here; the live client-side ad case also reads its secondary
     * surface view.
     */
    private final SimplePlayerView playerView;

    public DorisExtensionProvider(SimplePlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public ExoDorisExtension createExtension(ExoDoris exoDoris, ServiceContainer serviceContainer, Source source) {
        AdType adType = Source.getAdType(source);
        // A null ad type returns early, because switching on a null enum would throw
        // NullPointerException.
        if (adType == null) return ExoDoris.DUMMY_PLAYER_EXTENSION;
        // Fallback for any AdType constant that has no case below.
        ExoDorisExtension extension = ExoDoris.DUMMY_PLAYER_EXTENSION;
        switch (adType) {
            case YO_SSAI:
                extension = new ExoDorisYoSsaiExtension(exoDoris, serviceContainer, playerView);
                break;
            case AMT_SSAI:
                extension = new ExoDorisAmtSsaiExtension(exoDoris, serviceContainer, playerView);
                break;
            case IMA_DAI:
                extension = new ExoDorisImaDaiExtension(exoDoris, serviceContainer, playerView);
                break;
            case IMA_CSAI_LIVE:
                extension = new ExoDorisImaCsaiLiveExtension(exoDoris, serviceContainer, playerView, playerView.getSecondarySurfaceView());
                break;
            case IMA_CSAI:
                extension = new ExoDorisImaCsaiExtension(exoDoris, serviceContainer, playerView);
                break;
        }
        return extension;
    }
}
