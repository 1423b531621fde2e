package com.alletec.doris.ext

import android.content.Context
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.BaseDisplayContainer
import com.google.ads.interactivemedia.v3.api.CuePoint
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer
import com.google.ads.interactivemedia.v3.api.StreamManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

/**
 * IMA's side in the tests. IMA's ads loader runs in a WebView, which Robolectric can't run, so
 * ShadowImaSdkFactory hands out a loader made here from IMA's interfaces; the test then plays the
 * ad server and IMA: it answers the request with a manager and sends IMA's ad events to the
 * listeners the project's code registered on it. Tests using it take
 * @Config(shadows = [ShadowImaSdkFactory::class], instrumentedPackages = ["com.google.ads.interactivemedia.v3.api"]).
 */
object ImaFake {
    val requests = mutableListOf<Any>()
    var container: BaseDisplayContainer? = null
    private val loadedListeners = mutableListOf<AdsLoader.AdsLoadedListener>()
    private val errorListeners = mutableListOf<AdErrorEvent.AdErrorListener>()
    private val managerErrorListeners = mutableListOf<AdErrorEvent.AdErrorListener>()
    private val eventListeners = mutableListOf<AdEvent.AdEventListener>()

    fun reset() {
        listOf(requests, loadedListeners, errorListeners, managerErrorListeners, eventListeners).forEach { it.clear() }
        container = null
    }

    fun loader(container: BaseDisplayContainer): AdsLoader {
        this.container = container
        return proxy { name, args ->
            when (name) {
                "addAdsLoadedListener" -> loadedListeners.add(args[0] as AdsLoader.AdsLoadedListener)
                "addAdErrorListener" -> errorListeners.add(args[0] as AdErrorEvent.AdErrorListener)
                "requestAds" -> requests.add(args[0]!!)
                "requestStream" -> "".also { requests.add(args[0]!!) }
                else -> null
            }
        }
    }

    /** IMA's answer to a client-side request: a manager with breaks at the cue points (seconds, -1 the post-roll). */
    fun loadAdsManager(cuePoints: List<Float>) {
        val manager: AdsManager = proxy { name, args -> managerCall(name, args) ?: cuePoints.takeIf { name == "getAdCuePoints" } }
        val event: AdsManagerLoadedEvent = proxy { name, _ -> manager.takeIf { name == "getAdsManager" } }
        loadedListeners.toList().forEach { it.onAdsManagerLoaded(event) }
    }

    /** IMA's answer to a stream request: a stream manager with the stream id and cue points. */
    fun loadStreamManager(streamId: String, cuePoints: List<CuePoint>) {
        val manager: StreamManager = proxy { name, args ->
            managerCall(name, args) ?: when (name) {
                "getStreamId" -> streamId
                "getCuePoints" -> cuePoints
                else -> null
            }
        }
        val event: AdsManagerLoadedEvent = proxy { name, _ -> manager.takeIf { name == "getStreamManager" } }
        loadedListeners.toList().forEach { it.onAdsManagerLoaded(event) }
    }

    private fun managerCall(name: String, args: Array<Any?>): Any? = when (name) {
        "addAdEventListener" -> eventListeners.add(args[0] as AdEvent.AdEventListener)
        "addAdErrorListener" -> managerErrorListeners.add(args[0] as AdErrorEvent.AdErrorListener)
        else -> null
    }

    fun send(type: AdEvent.AdEventType, ad: Ad? = null) {
        val event: AdEvent = proxy { name, _ ->
            when (name) {
                "getType" -> type
                "getAd" -> ad
                else -> null
            }
        }
        eventListeners.toList().forEach { it.onAdEvent(event) }
    }

    /** An error from the manager once there is one, else from the loader. */
    fun sendError(error: AdErrorEvent) = managerErrorListeners.ifEmpty { errorListeners }.toList().forEach { it.onAdError(error) }

    /** An ad at position (1-based) of a pod of total ads at timeOffset (s); skipOffset below 0: not skippable. */
    fun ad(id: String, position: Int, total: Int, durationS: Double, timeOffsetS: Double = 0.0, skipOffsetS: Double = -1.0): Ad {
        val pod: AdPodInfo = proxy { name, _ ->
            when (name) {
                "getAdPosition" -> position
                "getTotalAds" -> total
                "getTimeOffset" -> timeOffsetS
                "getMaxDuration" -> durationS * total
                else -> null
            }
        }
        return proxy { name, _ ->
            when (name) {
                "getAdId", "getTitle" -> id
                "getAdPodInfo" -> pod
                "getDuration" -> durationS
                "getSkipTimeOffset" -> skipOffsetS
                "isSkippable" -> skipOffsetS >= 0
                else -> null
            }
        }
    }

    fun cuePoint(startMs: Long, endMs: Long): CuePoint = proxy { name, _ ->
        when (name) {
            "getStartTimeMs" -> startMs
            "getEndTimeMs" -> endMs
            else -> null
        }
    }

    /** An implementation of interface T answering by method name; unanswered calls return null, 0 or false. */
    inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, method, args ->
            when (method.name) {
                "equals" -> self === args?.get(0)
                "hashCode" -> System.identityHashCode(self)
                "toString" -> T::class.java.simpleName
                else -> answer(method.name, args ?: emptyArray()) ?: when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    java.lang.Long.TYPE -> 0L
                    java.lang.Double.TYPE -> 0.0
                    java.lang.Float.TYPE -> 0f
                    else -> null
                }
            }
        } as T
}

@Implements(ImaSdkFactory::class)
class ShadowImaSdkFactory {
    @Implementation
    fun createAdsLoader(context: Context, settings: ImaSdkSettings, container: AdDisplayContainer): AdsLoader =
        ImaFake.loader(container)

    @Implementation
    fun createAdsLoader(context: Context, settings: ImaSdkSettings, container: StreamDisplayContainer): AdsLoader =
        ImaFake.loader(container)
}
