/*
 * Stand-in for the SDK's API server (NetworkConstants.BASE_URL); not the real service. Keeps
 * installs, users, app attributes, events, install referrers, push state and tokens in memory,
 * issues access/refresh tokens, lets the current access tokens expire on request, and answers
 * bad input with errors. Answers are JSON with "status" and, on errors, "message".
 */
package localserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ApiRoutes {
    public static final String API = "/api/v1";
    private static final String SECRET_HEADER = "x-nordedex-app-secret-key";

    /** Users by id; the install (device id) each belongs to. */
    public static final Map<String, JSONObject> USERS = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private static final Map<String, String> installs = new HashMap<>();
    /** The app id issued to each user: 16 hex digits, the shape of the Android id it replaces. */
    public static final Map<String, String> APP_IDS = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, JSONObject> APP_ATTRIBUTES = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    /** Events and install referrers as received, each with "user_id" added. */
    public static final List<JSONObject> EVENTS = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static final List<JSONObject> INSTALL_REFERRERS = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Push state by user id: {"enabled": bool, "fcm_token": ...}. */
    public static final Map<String, JSONObject> PUSH = Collections.synchronizedMap(new HashMap<String, JSONObject>());

    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final Map<String, String> refreshTokens = new HashMap<>();
    private static final Set<String> expired = new HashSet<>();
    private static final Map<String, Integer> failures = new HashMap<>();
    private static int counter;

    private ApiRoutes() {
    }

    /** Adds the routes and returns the base URL to give NAZARASDK.URL.changeBaseURL. */
    public static String install() {
        String base = LocalServer.start();
        LocalServer.route(API + "/", ApiRoutes::handle);
        return base + API;
    }

    public static synchronized void clear() {
        USERS.clear();
        installs.clear();
        APP_IDS.clear();
        APP_ATTRIBUTES.clear();
        EVENTS.clear();
        INSTALL_REFERRERS.clear();
        PUSH.clear();
        accessTokens.clear();
        refreshTokens.clear();
        expired.clear();
        failures.clear();
    }

    /** Every access token issued so far is refused from now on as expired (401). */
    public static synchronized void expireAccessTokens() {
        expired.addAll(accessTokens.keySet());
    }

    /** The next `times` requests to this path (e.g. "/events") answer 500. */
    public static synchronized void failNext(String path, int times) {
        failures.put(API + path, times);
    }

    private static synchronized LocalServer.Reply handle(LocalServer.Request r) throws Exception {
        String path = r.path;
        Integer fail = failures.get(path);
        if (fail != null && fail > 0) {
            failures.put(path, fail - 1);
            return error(500, "server error");
        }
        // Only the presence of the secret header is checked; its value is never compared with any
        // key.
        String secret = r.headers.get(SECRET_HEADER);
        if (secret == null || secret.isEmpty()) {
            return error(403, "app secret key missing");
        }
        JSONObject body = r.body == null || r.body.isEmpty() ? new JSONObject() : new JSONObject(r.body);
        String route = r.method + " " + path.substring(API.length());
        if (route.equals("POST /init")) {
            return init(body);
        }
        if (route.equals("POST /token/refresh")) {
            String userId = refreshTokens.get(body.optString("refresh_token"));
            if (userId == null) {
                return error(400, "invalid refresh token");
            }
            return reply(ok().put("token", issueTokens(userId, false)));
        }
        String auth = r.headers.get("authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        if (token == null) {
            return error(401, "access token missing");
        }
        if (expired.contains(token)) {
            return error(401, "token expired");
        }
        String userId = accessTokens.get(token);
        if (userId == null) {
            return error(401, "invalid access token");
        }
        JSONObject user = USERS.get(userId);
        switch (route) {
            case "POST /users":
            case "PUT /users/me":
                JSONObject fields = route.startsWith("POST") ? body.optJSONObject("user") : body;
                if (fields == null) {
                    return error(400, "user missing");
                }
                String email = fields.optString("email", null);
                if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return error(400, "invalid email");
                }
                merge(user, fields);
                user.put("updated_on", String.valueOf(System.currentTimeMillis()));
                return reply(ok().put("message", route.startsWith("POST") ? "user created" : "user updated").put("user", user));
            case "GET /users/me":
                return reply(ok().put("user", user));
            case "GET /app-attributes":
            case "DELETE /app-attributes":
                JSONObject app = APP_ATTRIBUTES.get(userId);
                if (app == null) {
                    return error(404, "no app attributes");
                }
                if (route.startsWith("DELETE")) {
                    APP_ATTRIBUTES.remove(userId);
                    return reply(ok().put("message", "app attributes deleted"));
                }
                return reply(ok().put("app", app));
            case "PUT /app-attributes":
                if (body.optString("app_version").isEmpty() || body.optString("package_name").isEmpty()) {
                    return error(400, "app_version and package_name required");
                }
                JSONObject stored = APP_ATTRIBUTES.get(userId);
                String now = String.valueOf(System.currentTimeMillis());
                body.put("created_on", stored == null ? now : stored.optString("created_on"));
                body.put("updated_on", now);
                APP_ATTRIBUTES.put(userId, body);
                return reply(ok().put("app", body));
            case "POST /install-referrer":
                if (body.length() == 0) {
                    return error(400, "referrer data missing");
                }
                INSTALL_REFERRERS.add(body.put("user_id", userId));
                return reply(ok().put("message", "install referrer saved"));
            case "POST /events":
                if (body.optString("event_name").isEmpty() || "null".equals(body.optString("event_name"))) {
                    return error(400, "event_name missing");
                }
                EVENTS.add(body.put("user_id", userId));
                return reply(ok().put("message", "event saved"));
            case "POST /push/enable":
                if (body.optString("fcm_token").isEmpty()) {
                    return error(400, "fcm_token missing");
                }
                PUSH.put(userId, new JSONObject().put("enabled", true).put("fcm_token", body.optString("fcm_token")));
                return reply(ok().put("message", "push enabled"));
            case "POST /push/disable":
                JSONObject push = PUSH.containsKey(userId) ? PUSH.get(userId) : new JSONObject();
                PUSH.put(userId, push.put("enabled", false));
                return reply(ok().put("message", "push disabled"));
            default:
                return error(404, "no route " + route);
        }
    }

    /** Registers the install (a new user for a new device id) and issues tokens. */
    private static LocalServer.Reply init(JSONObject body) throws Exception {
        String deviceId = body.optString("device_id");
        if (deviceId.isEmpty() || "null".equals(deviceId)) {
            return error(400, "device_id missing");
        }
        String userId = installs.get(deviceId);
        String now = String.valueOf(System.currentTimeMillis());
        if (userId == null) {
            userId = "NZ-" + (++counter);
            installs.put(deviceId, userId);
            APP_IDS.put(userId, UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            USERS.put(userId, new JSONObject().put("nordedex_id", userId).put("created_on", now).put("updated_on", now));
        }
        if (!body.optString("fcm_token").isEmpty() && !"null".equals(body.optString("fcm_token"))) {
            JSONObject push = PUSH.containsKey(userId) ? PUSH.get(userId) : new JSONObject().put("enabled", false);
            PUSH.put(userId, push.put("fcm_token", body.optString("fcm_token")));
        }
        return reply(ok().put("message", "init ok")
                .put("app_id", APP_IDS.get(userId))
                .put("token", issueTokens(userId, true))
                .put("user", USERS.get(userId))
                .put("device", new JSONObject().put("created_on", USERS.get(userId).optString("created_on")).put("updated_on", now)));
    }

    /**
     * Tokens are plain counters such as at-5 and rt-5 and do not expire on their own; only
     * expireAccessTokens marks access tokens as expired.
     */
    private static JSONObject issueTokens(String userId, boolean custom) throws Exception {
        int n = ++counter;
        JSONObject token = new JSONObject().put("access_token", "at-" + n).put("refresh_token", "rt-" + n);
        accessTokens.put("at-" + n, userId);
        refreshTokens.put("rt-" + n, userId);
        if (custom) {
            token.put("custom_token", "ct-" + userId);
        }
        return token;
    }

    private static void merge(JSONObject into, JSONObject from) throws Exception {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("nordedex_id") && !key.equals("created_on")) {
                into.put(key, from.get(key));
            }
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", true);
    }

    private static LocalServer.Reply reply(JSONObject json) {
        return LocalServer.Reply.json(200, json.toString());
    }

    private static LocalServer.Reply error(int code, String message) throws Exception {
        return LocalServer.Reply.json(code, new JSONObject().put("status", false).put("message", message).toString());
    }
}
