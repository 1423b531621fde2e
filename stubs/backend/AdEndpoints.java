/*
 * Stand-in for the ad servers the ad integrations call (part of the backend stand-in), answering from the
 * catalogue's ad programmes:
 *   "ads": {"<id>": {"contentUrl": "...", "breaks": [{"id": "preroll", "startMs": 0,
 *       "ads": [{"id": "ad-1", "durationMs": 10000, "skipOffsetMs": 5000 (absent: not skippable),
 *                "clickThrough": "https://...", "mediaUrl": "...",
 *                "verification": {"vendor": "...", "url": "https://.../omid.js", "parameters": "..."}}]}]}}
 * An ad's "verification" is its VAST's Open Measurement verification (a JavaScriptResource for "omid").
 * A contentUrl starting with "/" names a route of this server (e.g. "/media/60s.mpd").
 * Routes, under /ads/<id>/:
 *   vmap          a VMAP document: each break with its ads as inline VAST 3.0, the content URL as the
 *                 "playbackUrl" extension (the velnodex session and IMA ad tags read it);
 *   vast/<n>      the VAST of break n alone;
 *   session       POST: a MediaTailor session-init answer (manifestUrl = contentUrl, trackingUrl);
 *   tracking      MediaTailor tracking JSON: an avail per break, its ads with their beacon URLs;
 *   beacon/<name> a tracking beacon: answered 204 and recorded; beacons(backend) lists those seen;
 *   live.mpd      a live DASH manifest whose stream went live a minute before the server started: each
 *                 break is a SCTE-35 cue-out at startMs (from the stream's start) for its ads' length, then
 *                 a cue-in (splice inserts in urn:scte:scte35:2014:xml+bin events); no segment is served.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class AdEndpoints {

    private static final Map<BackendServer, AdEndpoints> REGISTERED = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String[] QUARTILES = {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};

    private final BackendServer backend;
    private final long liveStartMs = System.currentTimeMillis() - 60_000;
    private final List<String> beacons = Collections.synchronizedList(new ArrayList<>());

    private AdEndpoints(BackendServer backend) {
        this.backend = backend;
    }

    public static void register(BackendServer backend) {
        AdEndpoints endpoints = new AdEndpoints(backend);
        REGISTERED.put(backend, endpoints);
        backend.route("/ads/", endpoints::handle);
    }

    /** The beacons called so far, as "<programme>/<ad>/<event>". */
    public static List<String> beacons(BackendServer backend) {
        AdEndpoints endpoints = REGISTERED.get(backend);
        return endpoints == null ? Collections.emptyList() : new ArrayList<>(endpoints.beacons);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/ads/".length()).split("/", 3);
        JsonObject ads = backend.catalogue().getAsJsonObject("ads");
        JsonObject programme = ads == null || parts.length < 2 || !ads.has(parts[0]) ? null : ads.getAsJsonObject(parts[0]);
        if (programme == null) {
            backend.respond(exchange, 404, BackendServer.error("not_found", "no ad programme"));
            return;
        }
        String id = parts[0];
        switch (parts[1]) {
            case "vmap":
                xml(exchange, vmap(id, programme));
                break;
            case "vast":
                int index = parts.length > 2 ? parseIndex(parts[2]) : -1;
                JsonArray breaks = programme.getAsJsonArray("breaks");
                if (index < 0 || index >= breaks.size()) {
                    backend.respond(exchange, 404, BackendServer.error("not_found", "no such break"));
                } else {
                    xml(exchange, vast(id, breaks.get(index).getAsJsonObject()));
                }
                break;
            case "session":
                JsonObject answer = new JsonObject();
                // The manifest URL is the catalogue's contentUrl unchanged, so the player gets the
                // content with no ads in it, unlike MediaTailor, whose session manifest has the
                // ads stitched into the stream.
                answer.addProperty("manifestUrl", programme.get("contentUrl").getAsString());
                answer.addProperty("trackingUrl", "/ads/" + id + "/tracking");
                backend.respond(exchange, 200, answer);
                break;
            case "tracking":
                backend.respond(exchange, 200, tracking(id, programme));
                break;
            case "live.mpd":
                backend.respond(exchange, 200, "application/dash+xml", liveManifest(programme).getBytes(StandardCharsets.UTF_8));
                break;
            case "beacon":
                beacons.add(id + "/" + (parts.length > 2 ? parts[2] : ""));
                backend.respond(exchange, 204, "text/plain", new byte[0]);
                break;
            default:
                backend.respond(exchange, 404, BackendServer.error("not_found", "unknown ad route"));
        }
    }

    private String beaconUrl(String id, String adId, String event) {
        return backend.baseUrl() + "/ads/" + id + "/beacon/" + adId + "/" + event;
    }

    private String vmap(String id, JsonObject programme) {
        StringBuilder xml = new StringBuilder("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">");
        for (JsonElement element : programme.getAsJsonArray("breaks")) {
            JsonObject adBreak = element.getAsJsonObject();
            long startMs = adBreak.get("startMs").getAsLong();
            xml.append("<vmap:AdBreak timeOffset=\"").append(startMs == 0 ? "start" : hms(startMs))
                    .append("\" breakType=\"linear\" breakId=\"").append(adBreak.get("id").getAsString())
                    .append("\"><vmap:AdSource><vmap:VASTAdData>").append(vast(id, adBreak))
                    .append("</vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>");
        }
        xml.append("<vmap:Extensions><vmap:Extension type=\"playbackUrl\"><![CDATA[")
                .append(backend.absolute(programme.get("contentUrl").getAsString())).append("]]></vmap:Extension></vmap:Extensions>");
        return xml.append("</vmap:VMAP>").toString();
    }

    private String vast(String id, JsonObject adBreak) {
        StringBuilder xml = new StringBuilder("<VAST version=\"3.0\">");
        int sequence = 1;
        for (JsonElement element : adBreak.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject();
            String adId = ad.get("id").getAsString();
            xml.append("<Ad id=\"").append(adId).append("\" sequence=\"").append(sequence++).append("\"><InLine>")
                    .append("<AdSystem>backend</AdSystem><AdTitle>").append(adId).append("</AdTitle>")
                    .append("<Impression><![CDATA[").append(beaconUrl(id, adId, "impression")).append("]]></Impression>")
                    .append("<Creatives><Creative><Linear");
            if (ad.has("skipOffsetMs")) {
                xml.append(" skipoffset=\"").append(hms(ad.get("skipOffsetMs").getAsLong())).append('"');
            }
            xml.append("><Duration>").append(hms(ad.get("durationMs").getAsLong())).append("</Duration><TrackingEvents>");
            for (int i = 1; i < QUARTILES.length; i++) {
                xml.append("<Tracking event=\"").append(QUARTILES[i]).append("\"><![CDATA[")
                        .append(beaconUrl(id, adId, QUARTILES[i])).append("]]></Tracking>");
            }
            xml.append("</TrackingEvents>");
            if (ad.has("clickThrough")) {
                xml.append("<VideoClicks><ClickThrough><![CDATA[").append(ad.get("clickThrough").getAsString())
                        .append("]]></ClickThrough></VideoClicks>");
            }
            xml.append("<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA[")
                    .append(ad.has("mediaUrl") ? ad.get("mediaUrl").getAsString() : backend.baseUrl() + "/ads/" + id + "/media/" + adId)
                    .append("]]></MediaFile></MediaFiles></Linear></Creative></Creatives>");
            if (ad.has("verification")) {
                JsonObject verification = ad.getAsJsonObject("verification");
                xml.append("<AdVerifications><Verification vendor=\"").append(verification.get("vendor").getAsString())
                        .append("\"><JavaScriptResource apiFramework=\"omid\" browserOptional=\"true\"><![CDATA[")
                        .append(verification.get("url").getAsString()).append("]]></JavaScriptResource>");
                if (verification.has("parameters")) {
                    xml.append("<VerificationParameters><![CDATA[").append(verification.get("parameters").getAsString())
                            .append("]]></VerificationParameters>");
                }
                xml.append("</Verification></AdVerifications>");
            }
            xml.append("</InLine></Ad>");
        }
        return xml.append("</VAST>").toString();
    }

    private JsonObject tracking(String id, JsonObject programme) {
        JsonArray avails = new JsonArray();
        for (JsonElement element : programme.getAsJsonArray("breaks")) {
            JsonObject adBreak = element.getAsJsonObject();
            double availStart = adBreak.get("startMs").getAsLong() / 1000.0;
            double offset = 0;
            JsonArray ads = new JsonArray();
            for (JsonElement adElement : adBreak.getAsJsonArray("ads")) {
                JsonObject ad = adElement.getAsJsonObject();
                String adId = ad.get("id").getAsString();
                double duration = ad.get("durationMs").getAsLong() / 1000.0;
                JsonObject out = new JsonObject();
                out.addProperty("adId", adId);
                out.addProperty("startTimeInSeconds", availStart + offset);
                out.addProperty("durationInSeconds", duration);
                if (ad.has("skipOffsetMs")) {
                    out.addProperty("skipOffset", ad.get("skipOffsetMs").getAsLong() / 1000.0);
                }
                if (ad.has("clickThrough")) {
                    out.add("videoClickThrough", ad.get("clickThrough"));
                }
                JsonArray events = new JsonArray();
                for (String event : QUARTILES) {
                    JsonObject tracking = new JsonObject();
                    tracking.addProperty("eventType", event);
                    JsonArray urls = new JsonArray();
                    urls.add(beaconUrl(id, adId, event));
                    tracking.add("beaconUrls", urls);
                    events.add(tracking);
                }
                out.add("trackingEvents", events);
                ads.add(out);
                offset += duration;
            }
            JsonObject avail = new JsonObject();
            avail.addProperty("availId", adBreak.get("id").getAsString());
            avail.addProperty("startTimeInSeconds", availStart);
            avail.addProperty("durationInSeconds", offset);
            avail.add("ads", ads);
            avails.add(avail);
        }
        JsonObject answer = new JsonObject();
        answer.add("avails", avails);
        return answer;
    }

    private String liveManifest(JsonObject programme) {
        StringBuilder events = new StringBuilder();
        JsonArray breaks = programme.getAsJsonArray("breaks");
        for (int i = 0; i < breaks.size(); i++) {
            JsonObject adBreak = breaks.get(i).getAsJsonObject();
            long startMs = adBreak.get("startMs").getAsLong();
            long durationMs = 0;
            for (JsonElement ad : adBreak.getAsJsonArray("ads")) {
                durationMs += ad.getAsJsonObject().get("durationMs").getAsLong();
            }
            events.append(scte35Event(2 * i + 1, startMs, durationMs, spliceInsert(i + 1, true, durationMs)))
                    .append(scte35Event(2 * i + 2, startMs + durationMs, 0, spliceInsert(i + 1, false, 0)));
        }
        String now = Instant.now().toString();
        return "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\" availabilityStartTime=\""
                + Instant.ofEpochMilli(liveStartMs) + "\" publishTime=\"" + now + "\" minimumUpdatePeriod=\"PT2S\""
                + " timeShiftBufferDepth=\"PT60S\" suggestedPresentationDelay=\"PT10S\" minBufferTime=\"PT2S\""
                + " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\"><Period id=\"0\" start=\"PT0S\">"
                + "<EventStream schemeIdUri=\"urn:scte:scte35:2014:xml+bin\" timescale=\"1000\">" + events + "</EventStream>"
                + "<AdaptationSet mimeType=\"video/mp4\" contentType=\"video\"><SegmentTemplate timescale=\"1000\""
                + " duration=\"2000\" startNumber=\"1\" media=\"seg-$Number$.m4s\" initialization=\"init.mp4\"/>"
                + "<Representation id=\"v\" bandwidth=\"100000\" codecs=\"avc1.42c01e\" width=\"320\" height=\"180\"/>"
                + "</AdaptationSet></Period><UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:direct:2014\" value=\"" + now
                + "\"/></MPD>";
    }

    private static String scte35Event(int id, long timeMs, long durationMs, byte[] section) {
        return "<Event presentationTime=\"" + timeMs + "\" duration=\"" + durationMs + "\" id=\"" + id + "\">"
                + "<Signal xmlns=\"http://www.scte.org/schemas/35/2016\"><Binary>"
                + Base64.getEncoder().encodeToString(section) + "</Binary></Signal></Event>";
    }

    /** A SCTE-35 splice_info_section with an immediate, program-wide splice_insert (SCTE 35 9.6, 9.7.3). */
    private static byte[] spliceInsert(int eventId, boolean cueOut, long durationMs) {
        boolean hasDuration = durationMs > 0;
        int commandLength = hasDuration ? 15 : 10;
        int total = 14 + commandLength + 2 + 4;
        ByteBuffer section = ByteBuffer.allocate(total)
                .put((byte) 0xFC).putShort((short) (0x3000 | (total - 3)))  // table id; section length
                .put((byte) 0).put((byte) 0).putInt(0).put((byte) 0)         // version, no encryption, pts adjustment, cw index
                .put((byte) 0xFF).put((byte) (0xF0 | commandLength >> 8)).put((byte) commandLength).put((byte) 5)
                .putInt(eventId).put((byte) 0x7F)
                .put((byte) ((cueOut ? 0x80 : 0) | 0x40 | (hasDuration ? 0x20 : 0) | 0x10 | 0x0F));
        if (hasDuration) {
            long ticks = durationMs * 90;  // 90 kHz, auto return
            section.put((byte) (0xFE | (ticks >>> 32 & 1))).putInt((int) ticks);
        }
        section.putShort((short) 1).put((byte) 0).put((byte) 0).putShort((short) 0);
        int crc = -1;  // CRC-32/MPEG-2
        for (int i = 0; i < total - 4; i++) {
            crc ^= (section.get(i) & 0xFF) << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
            }
        }
        return section.putInt(crc).array();
    }

    private void xml(HttpExchange exchange, String xml) throws IOException {
        backend.respond(exchange, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static int parseIndex(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String hms(long ms) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
