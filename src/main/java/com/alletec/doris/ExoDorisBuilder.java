package com.alletec.doris;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;

import com.alletec.doris.datasaver.BandwidthPolicy;
import com.alletec.doris.entity.SubtitlesPolicy;
import com.alletec.doris.extension.ExoDorisExtension;
import com.alletec.doris.service.ServiceContainer;
import com.alletec.doris.utils.HttpUtils;

import okhttp3.Interceptor;

/**
 * A builder for {@link ExoDoris}
 */
public class ExoDorisBuilder {

    /**
     * Defaults applied in the constructor: a 6 s HTTP timeout, 30 s skips in both directions, and
     * unity volume. The numeric setters below keep them unless given a positive value.
     */
    private static final long DEFAULT_HTTP_TIMEOUT_MS = 6000;
    private static final long DEFAULT_FAST_FORWARD_INCREMENT_MS = 30000;
    private static final long DEFAULT_REWIND_INCREMENT_MS = 30000;
    private static final float DEFAULT_VOLUME = 1f;

    private final Context context;
    private BandwidthPolicy bandwidthPolicy;
    private String userAgent;
    private SurfaceView surfaceView;
    private DefaultTrackSelector.Parameters.Builder parametersBuilder;
    private int loadBufferMs;
    private long httpTimeoutMs;
    private long forwardIncrementMs;
    private long rewindIncrementMs;
    private RenderersFactory renderersFactory;
    private Clock clock;
    private Interceptor networkInterceptor;
    private ExoDorisExtension.Provider playerExtensionProvider;
    private float audioVolume;
    private boolean mediaSessionControlsEnabled;
    private CmcdConfiguration.Factory cmcdConfigurationFactory;
    /**
     * Set by build(). Every setter except setVolume and setMediaSessionControlsEnabled then fails
     * checkState with IllegalStateException, so one builder yields at most one player.
     */
    private boolean buildCalled;
    private SubtitlesPolicy subtitlesPolicy;
    private ServiceContainer serviceContainer;

    /**
     * Constructs an instance
     *
     * @param context context
     */
    public ExoDorisBuilder(Context context) {
        this.context = context;
        // The default user agent carries the library release version and applies whenever
        // setUserAgent gets null or empty.
        this.userAgent = HttpUtils.getDorisUserAgent(context, BuildConfig.RELEASE_VERSION_NAME);
        this.loadBufferMs = Constants.LOAD_CONTROL_BUFFER_MS;
        this.httpTimeoutMs = DEFAULT_HTTP_TIMEOUT_MS;
        this.forwardIncrementMs = DEFAULT_FAST_FORWARD_INCREMENT_MS;
        this.rewindIncrementMs = DEFAULT_REWIND_INCREMENT_MS;
        this.audioVolume = DEFAULT_VOLUME;
        this.mediaSessionControlsEnabled = true;
        this.buildCalled = false;
    }

    /**
     * The user agent for the player
     *
     * @param userAgent user agent for the player
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setUserAgent(String userAgent) {
        Assertions.checkState(!buildCalled);
        // A null or empty value keeps the current user agent instead of clearing it.
        if (!TextUtils.isEmpty(userAgent)) {
            this.userAgent = userAgent;
        }
        return this;
    }

    /**
     * The amount of time to buffer, expressed in milliseconds
     *
     * @param loadBufferMs buffering amount
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setLoadBufferMs(int loadBufferMs) {
        Assertions.checkState(!buildCalled);
        // A zero or negative value is ignored rather than rejected. For example,
        // setLoadBufferMs(0) leaves 60,000 ms.
        if (loadBufferMs > 0) {
            this.loadBufferMs = loadBufferMs;
        }
        return this;
    }

    /**
     * The amount of time allowed when using the HTTP connection,
     * expressed in milliseconds
     *
     * @param httpTimeoutMs amount of time allowed when using HTTP connection,
     *                      expressed in milliseconds
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setHttpTimeoutMs(long httpTimeoutMs) {
        Assertions.checkState(!buildCalled);
        // A non-positive value keeps the current timeout.
        if (httpTimeoutMs > 0) {
            this.httpTimeoutMs = httpTimeoutMs;
        }
        return this;
    }

    /**
     * The amount of time to move the player ahead when skipping forward,
     * expressed in milliseconds
     *
     * @param forwardIncrementMs amount of time to move the player ahead when skipping forward,
     *                           expressed in milliseconds
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setForwardIncrementMs(long forwardIncrementMs) {
        Assertions.checkState(!buildCalled);
        // A non-positive value keeps the current increment.
        if (forwardIncrementMs > 0) {
            this.forwardIncrementMs = forwardIncrementMs;
        }
        return this;
    }

    /**
     * The amount of time to move the player behind when skipping back,
     * expressed in milliseconds
     *
     * @param rewindIncrementMs amount of time to move the player behind when skipping back,
     *                          expressed in milliseconds
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setRewindIncrementMs(long rewindIncrementMs) {
        Assertions.checkState(!buildCalled);
        // A non-positive value keeps the current increment.
        if (rewindIncrementMs > 0) {
            this.rewindIncrementMs = rewindIncrementMs;
        }
        return this;
    }

    /**
     * An instance implementing {@link ServiceContainer}
     * that will provide content usable services to the
     * player.
     *
     * @param serviceContainer the {@link ServiceContainer} instance to set
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setServiceContainer(ServiceContainer serviceContainer) {
        Assertions.checkState(!buildCalled);
        // Null is accepted here and clears a container set earlier, unlike the setters that ignore
        // null.
        this.serviceContainer = serviceContainer;
        return this;
    }

    /**
     * The surfaceView for video rendering
     *
     * @param surfaceView surfaceView for video rendering
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setSurfaceView(SurfaceView surfaceView) {
        Assertions.checkState(!buildCalled);
        // Null is ignored, so a surface once set cannot be unset through this builder.
        if (surfaceView != null) {
            this.surfaceView = surfaceView;
        }
        return this;
    }

    /**
     * The track selector parameters.
     * This sets the same parameters as the following builder methods:
     * <ul>
     *   <li>{@link #setMaxVideoSize(int, int)}</li>
     *   <li>{@link #setMaxVideoFrameRate(int)}</li>
     *   <li>{@link #setMaxVideoBitrate(int)}</li>
     *   <li>{@link #setMinVideoBitrate(int)}</li>
     *   <li>{@link #setPreferredAudioLanguage(String)}</li>
     *   <li>{@link #setPreferredTextLanguage(String)}</li>
     * </ul>
     * If this initial track type parameter builders are set, and all other builder methods as well,
     * the track selector parameters will only be altered with the last called method.
     *
     * @param parametersBuilder {@link DefaultTrackSelector.Parameters.Builder}
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setParamsBuilder(DefaultTrackSelector.Parameters.Builder parametersBuilder) {
        Assertions.checkState(!buildCalled);
        // Replaces any builder already created by the track setters, discarding their values.
        // Setters called afterwards write into this caller-supplied object, mutating it. Null
        // keeps the current builder.
        if (parametersBuilder != null) {
            this.parametersBuilder = parametersBuilder;
        }
        return this;
    }

    /**
     * The maximum video size to play,
     * the player won't select video tracks larger than these dimensions
     *
     * @param width  maximum width in pixels
     * @param height maximum height in pixels
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setMaxVideoSize(int width, int height) {
        Assertions.checkState(!buildCalled);
        // A non-positive side means no limit on that side. setMaxVideoSize(1280, 0) caps width at
        // 1280 and height at Integer.MAX_VALUE. If both sides are non-positive, nothing changes.
        if (width > 0 || height > 0) {
            getParametersBuilder().setMaxVideoSize(
                    width <= 0 ? Integer.MAX_VALUE : width,
                    height <= 0 ? Integer.MAX_VALUE : height);
        }
        return this;
    }

    /**
     * The maximum frame rate to play,
     * the player won't select video tracks that exceed this frame rate
     *
     * @param maxVideoFrameRate maximum frame rate
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setMaxVideoFrameRate(int maxVideoFrameRate) {
        Assertions.checkState(!buildCalled);
        // A non-positive value is ignored and does not lift a cap set earlier.
        if (maxVideoFrameRate > 0) {
            getParametersBuilder().setMaxVideoFrameRate(maxVideoFrameRate);
        }
        return this;
    }

    /**
     * The maximum video transmission bitrate,
     * the player won't select video tracks that exceed this bitrate
     *
     * @param maxVideoBitrate maximum video bitrate
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setMaxVideoBitrate(int maxVideoBitrate) {
        Assertions.checkState(!buildCalled);
        // A non-positive value is ignored and does not lift a cap set earlier.
        if (maxVideoBitrate > 0) {
            getParametersBuilder().setMaxVideoBitrate(maxVideoBitrate);
        }
        return this;
    }

    /**
     * The minimum video transmission bitrate,
     * the player won't select video tracks that do not comply to the minimum bitrate
     *
     * @param minVideoBitrate minimum video bitrate
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setMinVideoBitrate(int minVideoBitrate) {
        Assertions.checkState(!buildCalled);
        // A non-positive value is ignored and does not lift a floor set earlier.
        if (minVideoBitrate > 0) {
            getParametersBuilder().setMinVideoBitrate(minVideoBitrate);
        }
        return this;
    }

    /**
     * Sets the bandwidth limiter of the player
     *
     * @param bandwidthPolicy bandwidth policy to set
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setBandwidthPolicy(BandwidthPolicy bandwidthPolicy) {
        Assertions.checkState(!buildCalled);
        // Null is accepted and clears a policy set earlier.
        this.bandwidthPolicy = bandwidthPolicy;
        return this;
    }

    /**
     * The preferred language for audio and forced text tracks,
     * as an ISO 639-1 or ISO 639-2 two/three letter code
     *
     * @param preferredAudioLanguage preferred language for audio and forced text tracks, as an ISO 639-1 or
     *                               ISO 639-2 two/three letter code
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setPreferredAudioLanguage(String preferredAudioLanguage) {
        Assertions.checkState(!buildCalled);
        // A null or empty code is ignored and keeps any earlier preference.
        if (!TextUtils.isEmpty(preferredAudioLanguage)) {
            getParametersBuilder().setPreferredAudioLanguage(preferredAudioLanguage);
        }
        return this;
    }

    /**
     * The preferred language for text tracks, as an ISO 639-1 or ISO 639-2 two/three letter code
     *
     * @param preferredTextLanguage preferred language for text tracks, as an ISO 639-1 or ISO 639-2 two/three letter
     *                              code
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setPreferredTextLanguage(String preferredTextLanguage) {
        Assertions.checkState(!buildCalled);
        if (!TextUtils.isEmpty(preferredTextLanguage)) {
            // An empty code is skipped, so an earlier preference is kept.
            getParametersBuilder().setPreferredTextLanguage(preferredTextLanguage);
        }
        return this;
    }

    protected DefaultTrackSelector.Parameters.Builder getParametersBuilder() {
        // Created lazily, so buildParameters can return null when no track setter or
        // setParamsBuilder was ever called.
        if (parametersBuilder == null) {
            parametersBuilder = new DefaultTrackSelector.Parameters.Builder(context);
        }
        return parametersBuilder;
    }

    protected DefaultTrackSelector.Parameters buildParameters() {
        // Null when no track option was set at all.
        if (parametersBuilder == null) {
            return null;
        }
        return parametersBuilder.build();
    }

    /**
     * Sets the renderersFactory from which the player will get its renderers from
     *
     * @param renderersFactory renderersFactory from which the player will get its renderers
     *                         from
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setRenderersFactory(RenderersFactory renderersFactory) {
        Assertions.checkState(!buildCalled);
        if (renderersFactory != null) {
            this.renderersFactory = renderersFactory;
        }
        return this;
    }

    /**
     * Sets the clock that will be used by the player.
     *
     * @param clock The {@link Clock}.
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setClock(Clock clock) {
        Assertions.checkState(!buildCalled);
        if (clock != null) {
            this.clock = clock;
        }
        return this;
    }

    /**
     * Sets the network interceptor that will be used by the player.
     *
     * @param networkInterceptor interceptor
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setNetworkInterceptor(Interceptor networkInterceptor) {
        Assertions.checkState(!buildCalled);
        if (networkInterceptor != null) {
            this.networkInterceptor = networkInterceptor;
        }
        return this;
    }

    /**
     * Sets the Extension Provider that will be used by the player.
     *
     * @param playerExtensionProvider {@link ExoDorisExtension.Provider} instance
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setPlayerExtensionProvider(ExoDorisExtension.Provider playerExtensionProvider) {
        Assertions.checkState(!buildCalled);
        // Null is accepted and clears a provider set earlier.
        this.playerExtensionProvider = playerExtensionProvider;
        return this;
    }

    /**
     * Sets the {@link CmcdConfiguration.Factory} that will be used by the player.
     *
     * @param cmcdConfigurationFactory the {@link CmcdConfiguration.Factory}
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setCmcdConfigurationFactory(
            CmcdConfiguration.Factory cmcdConfigurationFactory) {
        Assertions.checkState(!buildCalled);
        // Null is accepted and clears a factory set earlier.
        this.cmcdConfigurationFactory = cmcdConfigurationFactory;
        return this;
    }

    /**
     * Sets the {@link SubtitlesPolicy} that will be used by the player
     *
     * @param subtitlesPolicy the {@link SubtitlesPolicy}
     * @return {@link ExoDorisBuilder}
     */
    public ExoDorisBuilder setSubtitlesPolicy(SubtitlesPolicy subtitlesPolicy) {
        Assertions.checkState(!buildCalled);
        // Null is ignored, so a policy once set stays.
        if (subtitlesPolicy != null) {
            this.subtitlesPolicy = subtitlesPolicy;
        }
        return this;
    }

    /**
     * Sets the audio volume, with 0 being silence and 1 being unity gain (signal unchanged).
     *
     * @param audioVolume the volume.
     * @return {@link ExoDorisBuilder}.
     */
    public ExoDorisBuilder setVolume(float audioVolume) {
        // Not guarded by buildCalled and not range-checked. After build() a change only affects
        // this builder, because the float was already passed to the player.
        this.audioVolume = audioVolume;
        return this;
    }

    /**
     * Sets whether we use media session controls or not.
     *
     * @param mediaSessionControls If media session controls will be used.
     * @return {@link ExoDorisBuilder}.
     */
    public ExoDorisBuilder setMediaSessionControlsEnabled(boolean mediaSessionControls) {
        // Not guarded by buildCalled. After build() a change reaches no player already built.
        this.mediaSessionControlsEnabled = mediaSessionControls;
        return this;
    }

    /**
     * Creates the {@link ExoDoris} object
     * Note: this method can only be called once during the
     * lifecycle of this object.
     *
     * @return {@link ExoDoris} object
     */
    public ExoDoris build() {
        Assertions.checkState(!buildCalled);
        // The flag is set before construction, so the builder cannot be reused even if the
        // ExoDoris constructor throws.
        buildCalled = true;
        // Track parameters are snapshotted here, so later changes to a builder passed to
        // setParamsBuilder do not reach this player.
        return new ExoDoris(context, userAgent, loadBufferMs, httpTimeoutMs, forwardIncrementMs,
                rewindIncrementMs, audioVolume, mediaSessionControlsEnabled, bandwidthPolicy,
                surfaceView, buildParameters(), renderersFactory, clock, networkInterceptor,
                playerExtensionProvider, cmcdConfigurationFactory, subtitlesPolicy, serviceContainer);
    }

}
