/*
 * Stands in for the video platform's token refresh endpoint (part of the backend stand-in).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** POST /api/v2/token/refresh: a new access token for a refresh token the backend issued. */
public final class TokenEndpoints {

    private TokenEndpoints() {
    }

    public static void register(BackendServer backend) {
        backend.route("/api/v2/token/refresh", exchange -> refresh(backend, exchange));
    }

    /**
     * Body {"refreshToken"}, with the expired access token as "Authorization: Bearer". Answers
     * {"authorisationToken", "refreshToken"} (the refresh token stays the same), 401 for an unknown refresh token
     * or a request without a bearer token, 405 for anything but POST.
     */
    private static void refresh(BackendServer backend, HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            backend.respond(exchange, 405, BackendServer.error("method", "POST only"));
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonElement body = backend.body(exchange);
        JsonElement refresh = body.isJsonObject() ? body.getAsJsonObject().get("refreshToken") : null;
        String refreshToken = refresh == null || refresh.isJsonNull() ? null : refresh.getAsString();
        String subject = backend.refreshSubject(refreshToken);
        if (authorization == null || !authorization.startsWith("Bearer ") || subject == null) {
            backend.respond(exchange, 401, BackendServer.error("unauthorized", "unknown refresh token"));
            return;
        }
        JsonObject tokens = backend.issueTokens(subject);
        tokens.addProperty("refreshToken", refreshToken);
        backend.respond(exchange, 200, tokens);
    }
}
