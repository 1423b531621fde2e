/*
 * Stand-in for the video platform's playback and account endpoints (part of the backend stand-in): init
 * (settings), login, guest check-in, token refresh, OTP, VOD and live details (v4 with their stream callbacks,
 * v5 with the streams inline), heartbeats, adjacent playlist items, and small media for the player: silent WAV
 * files at /media/<n>s.wav (n seconds), a one-cue WebVTT subtitle file at /media/<language>.vtt and a static
 * n-second DASH stream at /media/<n>s.mpd (its one track is that WebVTT file: no encoded media is served), and a
 * live DASH stream at /media/live.mpd that went live ten minutes before the server started: a 120 s DVR window of
 * 2 s WebVTT segments /media/live-<n>.vtt (segment n holds one cue, "live <n>", over its own 2 s).
 * Catalogue: "apiKey" (when set, x-api-key must match), "realm" (when set, the realm header must match),
 * "users": [{"id", "secret"}], "init": {...} (returned as is), "vods" / "lives": {"<id>": {"title",
 * "media": "2s.wav" or "url", "protocol": "HLS"|"DASH" (default HLS), "premiere": bool}},
 * "playlists": {"<playlistId>": ["<vodId>", ...]}. Detail, stream, heartbeat and playlist calls need a bearer
 * access token the server issued and did not revoke.
 * An item's ad configuration is handed on where the platform's API carries it: "adsConfiguration":
 * {"adUnits": [...]} on the v4 details, "adUnits": [{"adProvider", "providerType", "insertionType", "adFormat",
 * "adTagUrl", "adManifestParams": [{"key", "value"}]}] and "ads": {"provider", "providerType", "vmapUrl"} on the
 * playback data (v4 stream callback, v5 streams). A "url", "vmapUrl" or "adTagUrl" starting with "/" names a
 * route of this server, e.g. "/ads/<id>/vmap" or "/ads/<id>/session" (see AdEndpoints).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlaybackEndpoints {

    private static final Map<BackendServer, PlaybackEndpoints> REGISTERED = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Pattern ID = Pattern.compile("/(\\d+)(?:\\?|/|$)");
    private static final Pattern SIZE = Pattern.compile("[?&]size=(\\d+)");
    private static final Pattern MEDIA_SECONDS = Pattern.compile("/media/(\\d+)s\\.wav$");
    private static final Pattern MEDIA_MPD = Pattern.compile("/media/(\\d+)s\\.mpd$");
    private static final Pattern MEDIA_VTT = Pattern.compile("/media/([A-Za-z-]+)\\.vtt$");
    private static final Pattern LIVE_SEGMENT = Pattern.compile("/media/live-(\\d+)\\.vtt$");

    private final BackendServer backend;
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> heartbeats = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final long liveStartMs = System.currentTimeMillis() - 600_000;

    private PlaybackEndpoints(BackendServer backend) {
        this.backend = backend;
    }

    public static void register(BackendServer backend) {
        PlaybackEndpoints endpoints = new PlaybackEndpoints(backend);
        REGISTERED.put(backend, endpoints);
        backend.route("/api/v1/init", endpoints::init);
        backend.route("/api/v2/login", endpoints::login);
        backend.route("/api/v2/token/refresh", endpoints::refresh);
        backend.route("/api/v1/token/alt/otp", endpoints::otp);
        backend.route("/api/v4/vod/", endpoints::vodV4);
        backend.route("/api/v4/event/", endpoints::liveV4);
        backend.route("/api/v4/stream/", endpoints::stream);
        backend.route("/api/v5/manifest/", endpoints::detailV5);
        backend.route("/v1/heartbeat", endpoints::heartbeat);
        backend.route("/api/v2/playlist/", endpoints::playlist);
        backend.route("/media/", endpoints::media);
    }

    /** Makes the server answer 401 to this access token from now on, as to an expired one. */
    public static void revoke(BackendServer backend, String accessToken) {
        REGISTERED.get(backend).revoked.add(accessToken);
    }

    /** The heartbeat payloads received so far, each with the "subject" that sent it. */
    public static List<JsonObject> heartbeats(BackendServer backend) {
        return new ArrayList<>(REGISTERED.get(backend).heartbeats);
    }

    /** "METHOD path?query" of every request so far, in order. */
    public static List<String> requests(BackendServer backend) {
        return new ArrayList<>(REGISTERED.get(backend).requests);
    }

    // ---- checks ----

    private String path(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query);
    }

    /** Records the request and checks the api key and realm; false when an error was sent. */
    private boolean accepted(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + path(exchange));
        JsonObject catalogue = backend.catalogue();
        if (catalogue.has("apiKey")
                && !catalogue.get("apiKey").getAsString().equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            backend.respond(exchange, 403, BackendServer.error("FORBIDDEN", "bad api key"));
            return false;
        }
        if (catalogue.has("realm") && exchange.getRequestHeaders().containsKey("realm")
                && !catalogue.get("realm").getAsString().equals(exchange.getRequestHeaders().getFirst("realm"))) {
            backend.respond(exchange, 403, BackendServer.error("FORBIDDEN", "unknown realm"));
            return false;
        }
        return true;
    }

    /** The subject of a valid, unrevoked bearer token; null after sending 401. */
    private String authorised(HttpExchange exchange) throws IOException {
        if (!accepted(exchange)) {
            return null;
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
        String subject = token == null || revoked.contains(token) ? null : backend.subject(exchange);
        if (subject == null) {
            backend.respond(exchange, 401, BackendServer.error("UNAUTHORIZED", "missing or expired token"));
        }
        return subject;
    }

    // ---- account ----

    private void init(HttpExchange exchange) throws IOException {
        if (!accepted(exchange)) return;
        JsonElement init = backend.catalogue().get("init");
        backend.respond(exchange, 200, init == null ? new JsonObject() : init);
    }

    private void login(HttpExchange exchange) throws IOException {
        if (!accepted(exchange)) return;
        if (exchange.getRequestURI().getPath().endsWith("/guest/checkin")) {
            backend.respond(exchange, 201, backend.issueTokens("guest"));
            return;
        }
        JsonObject body = backend.body(exchange).getAsJsonObject();
        String id = string(body, "id");
        String secret = string(body, "secret");
        JsonArray users = backend.catalogue().has("users") ? backend.catalogue().getAsJsonArray("users") : new JsonArray();
        for (JsonElement user : users) {
            JsonObject u = user.getAsJsonObject();
            if (id != null && id.equals(string(u, "id")) && secret != null && secret.equals(string(u, "secret"))) {
                backend.respond(exchange, 201, backend.issueTokens(id));
                return;
            }
        }
        backend.respond(exchange, 404, BackendServer.error("NOT_FOUND", "unknown user or wrong secret"));
    }

    /** Answers a new access token only; the refresh token stays the same. */
    private void refresh(HttpExchange exchange) throws IOException {
        if (!accepted(exchange)) return;
        String subject = backend.refreshSubject(string(backend.body(exchange).getAsJsonObject(), "refreshToken"));
        if (subject == null) {
            backend.respond(exchange, 401, BackendServer.error("UNAUTHORIZED", "unknown refresh token"));
            return;
        }
        JsonObject tokens = backend.issueTokens(subject);
        tokens.remove("refreshToken");
        backend.respond(exchange, 201, tokens);
    }

    private void otp(HttpExchange exchange) throws IOException {
        if (!accepted(exchange)) return;
        String subject = backend.refreshSubject(string(backend.body(exchange).getAsJsonObject(), "refreshToken"));
        if (subject == null) {
            backend.respond(exchange, 401, BackendServer.error("UNAUTHORIZED", "unknown refresh token"));
            return;
        }
        JsonObject otp = new JsonObject();
        otp.addProperty("anchor", Integer.toHexString(subject.hashCode()));
        otp.addProperty("pin", String.format("%06d", Math.floorMod(subject.hashCode() * 31 + revoked.size(), 1_000_000)));
        backend.respond(exchange, 200, otp);
    }

    // ---- content ----

    private JsonObject item(String kind, HttpExchange exchange) {
        Matcher matcher = ID.matcher(exchange.getRequestURI().getPath());
        JsonObject items = backend.catalogue().getAsJsonObject(kind);
        if (!matcher.find() || items == null || !items.has(matcher.group(1))) {
            return null;
        }
        JsonObject item = items.getAsJsonObject(matcher.group(1)).deepCopy();
        item.addProperty("id", matcher.group(1));
        return item;
    }

    private JsonObject playbackData(JsonObject item) {
        JsonObject data = new JsonObject();
        String url = item.has("url") ? backend.absolute(string(item, "url")) : backend.baseUrl() + "/media/" + string(item, "media");
        data.addProperty("url", url);
        data.addProperty("protocol", item.has("protocol") ? string(item, "protocol") : "HLS");
        if (item.has("ads")) {
            JsonObject ads = item.getAsJsonObject("ads");
            ads.addProperty("vmapUrl", backend.absolute(string(ads, "vmapUrl")));
            data.add("ads", ads);
        }
        if (item.has("adUnits")) {
            data.add("adUnits", adUnits(item.getAsJsonArray("adUnits")));
        }
        return data;
    }

    /** The item's ad units, each ad tag URL made absolute. */
    private JsonArray adUnits(JsonArray units) {
        for (JsonElement unit : units) {
            unit.getAsJsonObject().addProperty("adTagUrl", backend.absolute(string(unit.getAsJsonObject(), "adTagUrl")));
        }
        return units;
    }

    private void vodV4(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/adjacent")) {
            adjacent(exchange, null);
            return;
        }
        detailV4(exchange, "vods", "vod");
    }

    private void liveV4(HttpExchange exchange) throws IOException {
        detailV4(exchange, "lives", "event");
    }

    private void detailV4(HttpExchange exchange, String kind, String streamKind) throws IOException {
        if (authorised(exchange) == null) return;
        JsonObject item = item(kind, exchange);
        if (item == null) {
            backend.respond(exchange, 404, BackendServer.error("NOT_FOUND", "no such item"));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", string(item, "id"));
        data.addProperty("title", string(item, "title"));
        data.addProperty("premiere", item.has("premiere") && item.get("premiere").getAsBoolean());
        data.addProperty("playerUrlCallback", backend.baseUrl() + "/api/v4/stream/" + streamKind + "/" + string(item, "id"));
        if (item.has("adsConfiguration")) {
            JsonObject adsConfiguration = item.getAsJsonObject("adsConfiguration");
            adsConfiguration.add("adUnits", adUnits(adsConfiguration.getAsJsonArray("adUnits")));
            data.add("adsConfiguration", adsConfiguration);
        }
        backend.respond(exchange, 200, data);
    }

    /** The v4 stream callback: HLS or DASH streams, as arrays for videos and single entries for events. */
    private void stream(HttpExchange exchange) throws IOException {
        if (authorised(exchange) == null) return;
        boolean isLive = exchange.getRequestURI().getPath().contains("/event/");
        JsonObject item = item(isLive ? "lives" : "vods", exchange);
        if (item == null) {
            backend.respond(exchange, 404, BackendServer.error("NOT_FOUND", "no such item"));
            return;
        }
        JsonObject data = playbackData(item);
        String key = "DASH".equals(string(data, "protocol")) ? "dash" : "hls";
        JsonObject info = new JsonObject();
        if (isLive) {
            info.add(key, data);
        } else {
            JsonArray streams = new JsonArray();
            streams.add(data);
            info.add(key, streams);
        }
        backend.respond(exchange, 200, info);
    }

    private void detailV5(HttpExchange exchange) throws IOException {
        if (authorised(exchange) == null) return;
        boolean isLive = exchange.getRequestURI().getPath().startsWith("/api/v5/manifest/event/");
        JsonObject item = item(isLive ? "lives" : "vods", exchange);
        if (item == null) {
            backend.respond(exchange, 404, BackendServer.error("NOT_FOUND", "no such item"));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", string(item, "id"));
        data.addProperty("title", string(item, "title"));
        JsonArray streams = new JsonArray();
        streams.add(playbackData(item));
        data.add("streams", streams);
        backend.respond(exchange, 200, data);
    }

    private void heartbeat(HttpExchange exchange) throws IOException {
        String subject = authorised(exchange);
        if (subject == null) return;
        for (JsonElement payload : backend.body(exchange).getAsJsonArray()) {
            JsonObject copy = payload.getAsJsonObject().deepCopy();
            copy.addProperty("subject", subject);
            heartbeats.add(copy);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("heartbeatInterval", 60);
        backend.respond(exchange, 200, answer);
    }

    /** /api/v2/playlist/<playlistId>/adjacentTo/<vodId>?size=n */
    private void playlist(HttpExchange exchange) throws IOException {
        Matcher matcher = Pattern.compile("/api/v2/playlist/([^/]+)/adjacentTo/").matcher(exchange.getRequestURI().getPath());
        adjacent(exchange, matcher.find() ? matcher.group(1) : "");
    }

    /** The items around a video: in a playlist, or in the catalogue's order of videos (a season). */
    private void adjacent(HttpExchange exchange, String playlistId) throws IOException {
        if (authorised(exchange) == null) return;
        String path = exchange.getRequestURI().getPath();
        Matcher idMatcher = Pattern.compile(playlistId == null ? "/vod/(\\d+)/adjacent" : "/adjacentTo/(\\d+)").matcher(path);
        Matcher sizeMatcher = SIZE.matcher(path(exchange));
        int size = sizeMatcher.find() ? Integer.parseInt(sizeMatcher.group(1)) : 10;
        JsonObject vods = backend.catalogue().has("vods") ? backend.catalogue().getAsJsonObject("vods") : new JsonObject();
        List<String> order = new ArrayList<>();
        if (playlistId == null) {
            order.addAll(vods.keySet());
        } else if (backend.catalogue().has("playlists") && backend.catalogue().getAsJsonObject("playlists").has(playlistId)) {
            for (JsonElement id : backend.catalogue().getAsJsonObject("playlists").getAsJsonArray(playlistId)) {
                order.add(id.getAsString());
            }
        }
        int index = idMatcher.find() ? order.indexOf(idMatcher.group(1)) : -1;
        if (index < 0) {
            backend.respond(exchange, 404, BackendServer.error("NOT_FOUND", "item not in the list"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("precedingVods", vodsOf(order.subList(Math.max(0, index - size), index), vods));
        answer.add("followingVods", vodsOf(order.subList(index + 1, Math.min(order.size(), index + 1 + size)), vods));
        backend.respond(exchange, 200, answer);
    }

    private JsonArray vodsOf(List<String> ids, JsonObject vods) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            JsonObject vod = new JsonObject();
            vod.addProperty("id", id);
            vod.addProperty("title", vods.has(id) ? string(vods.getAsJsonObject(id), "title") : null);
            vod.addProperty("streamType", "VOD");
            vod.addProperty("isAvailable", vods.has(id));
            array.add(vod);
        }
        return array;
    }

    // ---- media ----

    /** n seconds of 8 kHz mono 16-bit silence as a WAV file. */
    private void media(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/media/live.mpd")) {
            String now = java.time.Instant.now().toString();
            String manifest = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\""
                    + " availabilityStartTime=\"" + java.time.Instant.ofEpochMilli(liveStartMs) + "\" publishTime=\"" + now
                    + "\" minimumUpdatePeriod=\"PT2S\" timeShiftBufferDepth=\"PT120S\" suggestedPresentationDelay=\"PT10S\""
                    + " minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\"><Period id=\"0\" start=\"PT0S\">"
                    + "<AdaptationSet mimeType=\"text/vtt\" contentType=\"text\" lang=\"en\"><SegmentTemplate timescale=\"1000\""
                    + " duration=\"2000\" startNumber=\"1\" media=\"live-$Number$.vtt\"/>"
                    + "<Representation id=\"en\" bandwidth=\"256\"/></AdaptationSet></Period>"
                    + "<UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:direct:2014\" value=\"" + now + "\"/></MPD>";
            backend.respond(exchange, 200, "application/dash+xml", manifest.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        Matcher segment = LIVE_SEGMENT.matcher(exchange.getRequestURI().getPath());
        if (segment.find()) {
            long n = Long.parseLong(segment.group(1));
            String text = "WEBVTT\n\n" + cueTime((n - 1) * 2) + " --> " + cueTime(n * 2) + "\nlive " + n + "\n";
            backend.respond(exchange, 200, "text/vtt", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        Matcher vtt = MEDIA_VTT.matcher(exchange.getRequestURI().getPath());
        if (vtt.find()) {
            String text = "WEBVTT\n\n00:00:00.000 --> 00:00:01.000\nsubtitle " + vtt.group(1) + "\n";
            backend.respond(exchange, 200, "text/vtt", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        Matcher mpd = MEDIA_MPD.matcher(exchange.getRequestURI().getPath());
        if (mpd.find()) {
            String manifest = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                    + " mediaPresentationDuration=\"PT" + mpd.group(1) + "S\" minBufferTime=\"PT1S\""
                    + " profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\"><Period id=\"0\">"
                    + "<AdaptationSet mimeType=\"text/vtt\" contentType=\"text\" lang=\"en\">"
                    + "<Representation id=\"en\" bandwidth=\"256\"><BaseURL>en.vtt</BaseURL></Representation>"
                    + "</AdaptationSet></Period></MPD>";
            backend.respond(exchange, 200, "application/dash+xml", manifest.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        Matcher matcher = MEDIA_SECONDS.matcher(exchange.getRequestURI().getPath());
        if (!matcher.find()) {
            backend.respond(exchange, 404, BackendServer.error("NOT_FOUND", "no such media"));
            return;
        }
        int sampleRate = 8000;
        int dataSize = Integer.parseInt(matcher.group(1)) * sampleRate * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataSize);
        out.writeBytes("RIFF".getBytes());
        writeInt(out, 36 + dataSize);
        out.writeBytes("WAVEfmt ".getBytes());
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, sampleRate);
        writeInt(out, sampleRate * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        out.writeBytes("data".getBytes());
        writeInt(out, dataSize);
        out.writeBytes(new byte[dataSize]);
        backend.respond(exchange, 200, "audio/wav", out.toByteArray());
    }

    private static String cueTime(long seconds) {
        return String.format("%02d:%02d:%02d.000", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xFFFF);
        writeShort(out, (value >>> 16) & 0xFFFF);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >>> 8) & 0xFF);
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
