package com.alletec.doris.annotation

import io.reactivex.rxjava3.core.Single
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

interface VttAnnotationParser {
    fun parse(source: VttAnnotationSource?): Single<List<VttAnnotation>>
}

/**
 * Fetches the titles file and the thumbnails file and pairs their cues by start time: each title
 * cue is a chapter, its image the thumbnail cue that starts at the same time (relative image
 * paths are resolved against the thumbnails file). No valid source gives no chapters.
 */
class VttAnnotationParserImpl(private val client: OkHttpClient = OkHttpClient()) : VttAnnotationParser {

    override fun parse(source: VttAnnotationSource?): Single<List<VttAnnotation>> = Single.fromCallable {
        if (source == null || !source.isValid()) return@fromCallable emptyList<VttAnnotation>()
        val titles = parseCues(fetch(source.titles!!))
        val thumbnailsUrl = source.thumbnails
        val thumbnails = if (thumbnailsUrl.isNullOrBlank()) emptyMap() else
            parseCues(fetch(thumbnailsUrl)).associate { (startMs, text) -> startMs to resolve(thumbnailsUrl, text) }
        titles.map { (startMs, title) -> VttAnnotation(title, thumbnails[startMs], startMs) }
    }

    private fun fetch(url: String): String {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code} for $url" }
            return response.body?.string().orEmpty()
        }
    }

    private fun resolve(base: String, path: String): String =
        base.toHttpUrlOrNull()?.resolve(path)?.toString() ?: path

    companion object {
        private val TIMING = Regex("""^\s*((?:\d+:)?\d{1,2}:\d{2}\.\d{3})\s+-->\s+\S+""")

        /** (start ms, text) of each cue; the text is the cue's lines joined by a space. */
        internal fun parseCues(vtt: String): List<Pair<Long, String>> {
            val cues = mutableListOf<Pair<Long, String>>()
            val lines = vtt.replace("\r\n", "\n").split("\n")
            var i = 0
            while (i < lines.size) {
                val match = TIMING.find(lines[i])
                i++
                if (match == null) continue
                val text = StringBuilder()
                while (i < lines.size && lines[i].isNotBlank()) {
                    if (text.isNotEmpty()) text.append(' ')
                    text.append(lines[i].trim())
                    i++
                }
                cues.add(toMs(match.groupValues[1]) to text.toString())
            }
            return cues
        }

        private fun toMs(timestamp: String): Long {
            val parts = timestamp.split(":")
            val seconds = parts.last().toDouble()
            val minutes = parts[parts.size - 2].toLong()
            val hours = if (parts.size == 3) parts[0].toLong() else 0L
            return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000)
        }
    }
}
