/*
 * Assembles a player the way the UI does, for end-to-end ad tests. The catalogue text is written
 * to a temporary file that BackendServer serves, and an ExoDoris is built with metadata-only
 * renderers, the do-nothing service container and a DorisExtensionProvider on a PlayerSurfaceHost.
 * Ad events reaching the player's output are collected in order. idleUntil advances the main
 * looper while a test waits, and release stops both the player and the backend.
 */
package com.alletec.doris.ext

import android.os.Looper
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.metadata.MetadataRenderer
import backend.BackendServer
import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.ExoDoris
import com.alletec.doris.ExoDorisBuilder
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.ui.DorisExtensionProvider
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout
import com.alletec.doris.ui.view.host.PlayerSurfaceHost
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.time.Duration

/**
 * An ExoDoris as the UI builds it (its extension from DorisExtensionProvider on a PlayerSurfaceHost;
 * metadata-only renderers) beside the backend stand-in serving the catalogue, and the ad events its
 * output hears.
 */
class ProvidedAdPlayer(tmp: TemporaryFolder, catalogue: String) {
    val backend: BackendServer = tmp.newFile("catalogue.json").toPath()
        .also { Files.writeString(it, catalogue) }
        .let { BackendServer.start(0, it) }
    val host = PlayerSurfaceHost(DorisCoordinatorLayout(RuntimeEnvironment.getApplication()))
    val adEvents = mutableListOf<DorisAdEvent>()
    val player: ExoDoris = ExoDorisBuilder(RuntimeEnvironment.getApplication())
        .setRenderersFactory(RenderersFactory { handler, _, _, _, metadata -> arrayOf<Renderer>(MetadataRenderer(metadata, handler.looper)) })
        .setServiceContainer(testServiceContainer())
        .setPlayerExtensionProvider(DorisExtensionProvider(host))
        .build()
        .also {
            it.setOutput(object : DorisPlayerOutput {
                override fun onAdEvent(event: DorisAdEvent) {
                    adEvents.add(event)
                }
            })
        }

    /**
     * Simple class names such as AdStarted, which the tests compare as a list.
     */
    val adEventKinds: List<String> get() = adEvents.map { it::class.java.simpleName }

    /** Runs the main looper (and its clock) until the condition holds, for at most 30 s. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 30_000
        // Each pass sleeps 10 ms of real time for other threads and advances the looper clock by
        // 50 ms so delayed messages run. The condition is checked once more on return, so a
        // success at the deadline still counts.
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        return condition()
    }

    fun release() {
        player.release()
        backend.stop()
    }
}
