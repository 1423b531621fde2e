/*
 * Plays a WAV file served by a BackendServer through an ExoDoris built with ExoDorisBuilder, then
 * checks the player's getters and the states it reports. setUp writes an empty catalogue, starts
 * the server, builds the player with one metadata renderer, and adds the state of each
 * StateChanged event to the states list. Each test calls load, which waits for the inner ExoPlayer
 * to reach STATE_READY, then drives play, pause, seek, stop or restart. tearDown releases the
 * player before it stops the server.
 */
package com.alletec.doris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.metadata.MetadataRenderer;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.alletec.doris.entity.DorisPlayerEvent;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.entity.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** ExoDoris as ExoDorisBuilder makes it, playing a silent WAV the backend stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class ExoDorisTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer backend;
    private ExoDoris player;
    /**
     * Keeps the states in the order they arrive, because the assertions compare the whole sequence
     * or its last element.
     */
    private final List<State> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Path catalogue = tmp.newFile("catalogue.json").toPath();
        Files.writeString(catalogue, "{}");
        // The server is given an empty JSON catalogue, and load builds its media URL from
        // backend.baseUrl().
        backend = BackendServer.start(0, catalogue);
        // Only a metadata renderer: the JVM has no decoders, so the audio track stays unplayed and
        // the player's clock runs on its own.
        player = new ExoDorisBuilder(RuntimeEnvironment.getApplication())
                .setRenderersFactory((handler, video, audio, text, metadata) ->
                        new Renderer[] {new MetadataRenderer(metadata, handler.getLooper())})
                .build();
        // Every event except StateChanged is ignored, so states holds only state transitions.
        player.setOutput(new DorisPlayerOutput() {
            @Override
            public void onPlayerEvent(DorisPlayerEvent event) {
                if (event instanceof DorisPlayerEvent.StateChanged) {
                    states.add(((DorisPlayerEvent.StateChanged) event).getState());
                }
            }
        });
    }

    @After
    public void tearDown() {
        player.release();
        backend.stop();
    }

    /**
     * Because shouldPlayWhenReady is false, the sequence ends at PAUSED rather than PLAYING. The
     * first test passes C.TIME_UNSET and the second passes 2000, which is where the second test
     * later expects the position to be.
     */
    private void load(long resumePositionMs) {
        player.load(new SourceBuilder().setUrl(backend.baseUrl() + "/media/3s.wav")
                .setResumePosition(resumePositionMs).setShouldPlayWhenReady(false).build());
        Await.until("READY", () -> player.getExoPlayer().getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void playsPausesAndSeeksTheLoadedSource() {
        load(androidx.media3.common.C.TIME_UNSET);
        // The duration must be within 50 ms of 3000.
        assertEquals(3000, player.getDuration(), 50);
        // The full list must match exactly, so any extra or reordered state fails here.
        assertEquals(List.of(State.LOADING, State.BUFFERING, State.PREPARED, State.PAUSED), states);

        player.play();
        Await.until("PLAYING", () -> states.contains(State.PLAYING));
        player.pause();
        // The seek happens while paused. The wait below needs READY, not playing, and an exact
        // position of 1500, so the seek must land precisely on its target.
        player.seekTo(1500);
        Await.until("seek", () -> player.getExoPlayer().getPlaybackState() == Player.STATE_READY
                && !player.getExoPlayer().isPlaying() && player.getCurrentPosition() == 1500);
        assertEquals(State.PAUSED, states.get(states.size() - 1));

        // stop is checked right away, with no Await, so isStopped and the STOPPED state must both
        // be set by the time stop returns.
        player.stop();
        assertTrue(player.isStopped());
        assertEquals(State.STOPPED, states.get(states.size() - 1));
    }

    @Test
    public void resumesAtTheGivenPositionAndRestartsFromTheBeginning() {
        load(2000);
        Await.until("resume seek", () -> player.getCurrentPosition() == 2000);
        assertTrue(player.getCurrentVideoType().isVod());

        // After resuming at 2000, restart must go back and play. A position under 1000 shows it
        // went back toward zero instead of continuing from 2000.
        player.restart();
        Await.until("restart", () -> player.getExoPlayer().isPlaying());
        assertTrue(player.getCurrentPosition() < 1000);
    }
}
