/*
 * Picks the player extension for a source from the source's ad type and builds the matching ad
 * extension around the player, its service container and the surface host given at construction.
 * When the source has no ad type, or one not listed in the switch, the player's shared dummy
 * extension is returned instead, so the result is never null. Each call to createExtension builds
 * a new extension object; only the dummy is a shared instance.
 */
package com.alletec.doris.ui;

import androidx.annotation.NonNull;

import com.alletec.doris.ExoDoris;
import com.alletec.doris.entity.AdType;
import com.alletec.doris.entity.Source;
import com.alletec.doris.ext.imacsai.ExoDorisImaCsaiExtension;
import com.alletec.doris.ext.imacsailive.ExoDorisImaCsaiLiveExtension;
import com.alletec.doris.ext.imadai.ExoDorisImaDaiExtension;
import com.alletec.doris.ext.mediatailor.ssai.ExoDorisAmtSsaiExtension;
import com.alletec.doris.ext.yossai.ExoDorisYoSsaiExtension;
import com.alletec.doris.extension.ExoDorisExtension;
import com.alletec.doris.service.ServiceContainer;
import com.alletec.doris.ui.view.host.PlayerSurfaceHost;

/**
 * Doris extension provider.
 */
public class DorisExtensionProvider implements ExoDorisExtension.Provider {

    /**
     * The same host is passed to every extension this provider creates.
     */
    @NonNull
    private final PlayerSurfaceHost playerView;

    /**
     * Constructor.
     * @param playerView player view
     */
    public DorisExtensionProvider(@NonNull final PlayerSurfaceHost playerView) {
        this.playerView = playerView;
    }

    @NonNull
    @Override
    public ExoDorisExtension createExtension(@NonNull final ExoDoris dorisPlayer,
                                             @NonNull final ServiceContainer serviceContainer,
                                             @NonNull final Source source) {
        // The ad type may be null, and a switch on a null enum throws NullPointerException, hence
        // the guard below.
        final AdType adType = Source.getAdType(source);
        // Fallback result when no ad type matches.
        ExoDorisExtension extension = ExoDoris.DUMMY_PLAYER_EXTENSION;

        if (adType != null) {
            switch (adType) {
                case YO_SSAI:
                    extension =
                            new ExoDorisYoSsaiExtension(dorisPlayer, serviceContainer, playerView);
                    break;
                case AMT_SSAI:
                    extension =
                            new ExoDorisAmtSsaiExtension(dorisPlayer, serviceContainer, playerView);
                    break;
                case IMA_DAI:
                    extension =
                            new ExoDorisImaDaiExtension(dorisPlayer, serviceContainer, playerView);
                    break;
                // The live client-side IMA case alone also receives the host's secondary surface
                // view as a separate argument.
                case IMA_CSAI_LIVE:
                    extension =
                            new ExoDorisImaCsaiLiveExtension(
                                    dorisPlayer,
                                    serviceContainer,
                                    playerView,
                                    playerView.getSecondarySurfaceView()
                            );
                    break;
                case IMA_CSAI:
                    extension =
                            new ExoDorisImaCsaiExtension(dorisPlayer, serviceContainer, playerView);
                    break;
                // Any other ad type keeps the dummy extension.
                default:
                    // do nothing
                    break;
            }
        }

        return extension;
    }
}
