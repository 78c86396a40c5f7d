/*
 * Stand-in for the TreasureData event collector that TreasureDataAnalyticsManager.uploadEventsTD
 * posts to: a route on LocalServer that keeps every event it is sent; not the real service.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TreasureDataRoutes {

    public static final String PATH = "/treasuredata/events";

    /** Each received event as {"database", "table", "event"}. */
    public static final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

    private TreasureDataRoutes() {
    }

    /** Adds the route and returns the upload URL to give TreasureDataAnalyticsManager. */
    public static String install() {
        String base = LocalServer.start();
        LocalServer.route(PATH, request -> {
            String key = request.headers.get("x-td-write-key");
            if (!"POST".equals(request.method) || key == null || key.isEmpty()) {
                return LocalServer.Reply.json(401, "{\"status\":false,\"message\":\"write key required\"}");
            }
            JSONArray events = new JSONObject(request.body).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                received.add(events.getJSONObject(i));
            }
            return LocalServer.Reply.json(200, "{\"status\":true,\"received\":" + events.length() + "}");
        });
        return base + PATH;
    }
}
