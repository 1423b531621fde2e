/*
 * Checks two services. ActivityLifecycleService must report only its host activity's lifecycle and
 * stop once the host is destroyed. LocalizationService must normalise language codes, match them
 * across code forms and label them either in English or in the language itself.
 */
package com.alletec.doris.service

import android.app.Activity
import com.alletec.doris.service.ActivityLifecycleService.Companion.isInForeground
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The activity lifecycle and localisation services the players share. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    @Test
    fun lifecycleFollowsOnlyTheHostActivityUntilItIsDestroyed() {
        val host = Robolectric.buildActivity(Activity::class.java).create()
        val other = Robolectric.buildActivity(Activity::class.java).create()
        // The service is bound to host, so other's transitions must not reach the listener.
        val service = ActivityLifecycleService(host.get())
        val events = mutableListOf<String>()
        service.addEventListener(object : ActivityLifecycleService.EventListener {
            override fun onActivityStarted() { events += "started" }
            override fun onActivityResumed() { events += "resumed" }
            override fun onActivityPaused() { events += "paused" }
            override fun onActivityStopped() { events += "stopped" }
        })

        host.start().resume()
        other.start().resume().pause().stop()
        // other has stopped, but host is still resumed, so the service stays in the foreground.
        assertTrue(service.isInForeground())
        host.pause().stop()
        assertEquals(listOf("started", "resumed", "paused", "stopped"), events)
        assertFalse(service.isInForeground())

        host.destroy()
        // A new activity started after the host's destruction adds no events, so the count stays
        // at the host's 4.
        Robolectric.buildActivity(Activity::class.java).create().start()
        assertEquals(4, events.size)
        // The extension called on a null service reports foreground.
        assertTrue((null as ActivityLifecycleService?).isInForeground())
    }

    @Test
    fun languageCodesAreCanonicalAndMatchAcrossCodeForms() {
        val service = LocalizationService(LocalizationService.Config(displayLanguage = "en"))
        assertEquals("en", service.getCanonicalLanguageCode("eng"))
        assertEquals("pt-BR", service.getCanonicalLanguageCode("por_br", true))
        // A language name rather than a code has no canonical form, so the result is null.
        assertNull(service.getCanonicalLanguageCode("english"))

        assertTrue(service.isMatch("en-US", "eng"))
        assertTrue(service.isMatch("pt-BR", "pt"))
        // The same language in two regions does not match, while a region against none (pt-BR and
        // pt above) does.
        assertFalse(service.isMatch("en-US", "en-GB"))
        // Codes that are not languages are compared as text.
        assertTrue(service.isMatch("Klingon", "klingon"))

        assertEquals("French", service.getLocalizedLanguageLabel("fra"))
        // The default gave English labels ("French") for displayLanguage "en". DYNAMIC labels each
        // language in itself, so "fr" gives "français".
        service.config = service.config.withDisplayLanguageType(LocalizationService.Config.DisplayLanguageType.DYNAMIC)
        assertEquals("français", service.getLocalizedLanguageLabel("fr"))
    }
}
