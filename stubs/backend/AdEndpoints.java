/*
 * Stand-in for the ad servers the ad integrations call (part of the backend stand-in), answering from the
 * catalogue's ad programmes:
 *   "ads": {"<id>": {"contentUrl": "...", "breaks": [{"id": "preroll", "startMs": 0,
 *       "ads": [{"id": "ad-1", "durationMs": 10000, "skipOffsetMs": 5000 (absent: not skippable),
 *                "clickThrough": "https://...", "mediaUrl": "..."}]}]}}
 * Routes, under /ads/<id>/:
 *   vmap          a VMAP document: each break with its ads as inline VAST 3.0, the content URL as the
 *                 "playbackUrl" extension (the velnodex session and IMA ad tags read it);
 *   vast/<n>      the VAST of break n alone;
 *   session       POST: a MediaTailor session-init answer (manifestUrl = contentUrl, trackingUrl);
 *   tracking      MediaTailor tracking JSON: an avail per break, its ads with their beacon URLs;
 *   beacon/<name> a tracking beacon: answered 204 and recorded; beacons(backend) lists those seen.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
                answer.addProperty("manifestUrl", programme.get("contentUrl").getAsString());
                answer.addProperty("trackingUrl", "/ads/" + id + "/tracking");
                backend.respond(exchange, 200, answer);
                break;
            case "tracking":
                backend.respond(exchange, 200, tracking(id, programme));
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
                .append(programme.get("contentUrl").getAsString()).append("]]></vmap:Extension></vmap:Extensions>");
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
                    .append("]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>");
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
