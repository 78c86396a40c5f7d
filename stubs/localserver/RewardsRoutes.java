/*
 * Stand-in for the rewards server of the rewards module (com.nordedex.rewardsmodule); not the real
 * service. Keeps campaigns (added with addCampaign, as an operator would), player profiles, scores
 * and winners in memory and answers from them: JSON with "status" and, when false, "message".
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RewardsRoutes {
    public static final String PREFIX = "/rewards/";

    public static final List<JSONObject> CAMPAIGNS = new ArrayList<>();
    /** Profiles by device id. */
    public static final Map<String, JSONObject> PLAYERS = new HashMap<>();
    public static final List<JSONObject> SCORES = new ArrayList<>();
    /** Claimed wins: campaign_id, device_id, gift and, once sent, details. */
    public static final List<JSONObject> WINNERS = new ArrayList<>();

    private RewardsRoutes() {
    }

    /** Adds the routes and returns the base URL to give RMUtils.setServerUrls. */
    public static String install() {
        String base = LocalServer.start();
        LocalServer.route(PREFIX, RewardsRoutes::handle);
        return base + PREFIX;
    }

    public static synchronized void clear() {
        CAMPAIGNS.clear();
        PLAYERS.clear();
        SCORES.clear();
        WINNERS.clear();
    }

    /**
     * type "leaderboard" with rewards [{rank, gift}] or "level" with gifts [{gift_id, level, name,
     * quantity}]; dates are yyyy-MM-dd, both days included.
     */
    public static synchronized void addCampaign(String campaignId, String gameId, String name, String type,
                                                String startDate, String endDate, JSONArray prizes) throws Exception {
        CAMPAIGNS.add(new JSONObject().put("campaign_id", campaignId).put("game_id", gameId).put("name", name)
                .put("type", type).put("start_date", startDate).put("end_date", endDate)
                .put("leaderboard".equals(type) ? "rewards" : "gifts", prizes));
    }

    private static synchronized LocalServer.Reply handle(LocalServer.Request r) throws Exception {
        Map<String, String> in = "POST".equals(r.method) ? r.form() : r.query;
        String route = r.method + " " + r.path.substring(PREFIX.length());
        String gameId = in.getOrDefault("game_id", "");
        String deviceId = in.getOrDefault("device_id", "");
        if (deviceId.isEmpty()) {
            return error(400, "device_id missing");
        }
        switch (route) {
            case "GET campaigns":
            case "GET campaigns/upcoming": {
                if (gameId.isEmpty()) {
                    return error(400, "game_id missing");
                }
                boolean upcoming = route.endsWith("upcoming");
                JSONArray list = new JSONArray();
                String today = LocalDate.now().toString();
                for (JSONObject c : CAMPAIGNS) {
                    boolean started = c.getString("start_date").compareTo(today) <= 0;
                    boolean ended = c.getString("end_date").compareTo(today) < 0;
                    if (c.getString("game_id").equals(gameId) && (upcoming ? !started : started && !ended)) {
                        list.put(c);
                    }
                }
                JSONObject reply = new JSONObject().put("status", list.length() > 0).put("campaigns", list);
                return ok(list.length() > 0 ? reply : reply.put("message", upcoming ? "No upcoming campaign" : "No running campaign"));
            }
            case "GET campaigns/leaderboard_rewards":
            case "GET campaigns/level_rewards": {
                String key = route.endsWith("leaderboard_rewards") ? "rewards" : "gifts";
                JSONObject c = campaign(in.get("campaign_id"));
                if (c == null || !c.has(key)) {
                    return error(404, "Unknown campaign");
                }
                return ok(new JSONObject().put("status", true).put("campaign_id", c.get("campaign_id")).put(key, c.get(key)));
            }
            case "POST scores": {
                long score;
                try {
                    score = Long.parseLong(in.getOrDefault("score", ""));
                } catch (NumberFormatException e) {
                    return error(400, "score must be a number");
                }
                if (gameId.isEmpty()) {
                    return error(400, "game_id missing");
                }
                SCORES.add(new JSONObject().put("game_id", gameId).put("game_name", in.get("game_name"))
                        .put("device_id", deviceId).put("score", score).put("user_name", in.get("user_name"))
                        .put("tag", in.get("tag")));
                return ok(new JSONObject().put("status", true).put("rank", rank(gameId, deviceId))
                        .put("best_score", best(gameId).get(deviceId)));
            }
            case "GET winners": {
                JSONObject win = findWin(gameId, null, deviceId);
                return ok(win == null ? new JSONObject().put("status", false).put("message", "Not a winner")
                        : new JSONObject(win.toString()).put("status", true).put("winner", true));
            }
            case "POST winners/level": {
                JSONObject c = campaign(in.get("campaign_id"));
                if (c == null || !c.has("gifts")) {
                    return error(404, "Unknown campaign");
                }
                JSONArray gifts = c.getJSONArray("gifts");
                for (int i = 0; i < gifts.length(); i++) {
                    JSONObject g = gifts.getJSONObject(i);
                    if (!g.getString("gift_id").equals(in.get("gift_id"))) {
                        continue;
                    }
                    if (!g.getString("level").equals(in.get("level"))) {
                        return ok(new JSONObject().put("status", false).put("message", "Gift is for level " + g.getString("level")));
                    }
                    for (JSONObject w : WINNERS) {
                        if (w.getString("device_id").equals(deviceId) && g.getString("gift_id").equals(w.optString("gift_id"))) {
                            return ok(new JSONObject().put("status", false).put("message", "Gift already won"));
                        }
                    }
                    if (g.getInt("quantity") < 1) {
                        return ok(new JSONObject().put("status", false).put("message", "No gifts left"));
                    }
                    g.put("quantity", g.getInt("quantity") - 1);
                    JSONObject win = new JSONObject().put("campaign_id", c.get("campaign_id")).put("game_id", c.get("game_id"))
                            .put("device_id", deviceId).put("gift_id", g.get("gift_id")).put("gift", g.get("name"));
                    WINNERS.add(win);
                    return ok(new JSONObject(win.toString()).put("status", true).put("winner", true));
                }
                return error(404, "Unknown gift");
            }
            case "POST winners/details": {
                JSONObject win = findWin(gameId, in.get("campaign_id"), deviceId);
                if (win == null) {
                    return ok(new JSONObject().put("status", false).put("message", "Not a winner"));
                }
                JSONObject profile = PLAYERS.get(deviceId);
                String name = pick(in.get("name"), profile, "name");
                String email = pick(in.get("email"), profile, "email");
                String phone = pick(in.get("phone"), profile, "phone");
                if (name.isEmpty() || (email.isEmpty() && phone.isEmpty())) {
                    return error(400, "name and email or phone required");
                }
                if (!WINNERS.contains(win)) {
                    WINNERS.add(win);
                }
                win.put("details", new JSONObject().put("name", name).put("email", email).put("phone", phone)
                        .put("type_game", in.getOrDefault("type_game", "")));
                return ok(new JSONObject().put("status", true).put("message", "Details submitted").put("campaign_id", win.get("campaign_id")));
            }
            case "GET players": {
                JSONObject p = PLAYERS.get(deviceId);
                return ok(p == null ? new JSONObject().put("status", false).put("message", "No profile")
                        : new JSONObject().put("status", true).put("player", p));
            }
            case "POST players": {
                String name = in.getOrDefault("name", "");
                String email = in.getOrDefault("email", "");
                String phone = in.getOrDefault("phone", "");
                if (name.isEmpty() || (email.isEmpty() && phone.isEmpty())) {
                    return error(400, "name and email or phone required");
                }
                if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return error(400, "invalid email");
                }
                JSONObject p = new JSONObject().put("device_id", deviceId).put("name", name).put("email", email).put("phone", phone);
                PLAYERS.put(deviceId, p);
                return ok(new JSONObject().put("status", true).put("player", p));
            }
            default:
                return error(404, "no such call");
        }
    }

    private static JSONObject campaign(String id) throws Exception {
        for (JSONObject c : CAMPAIGNS) {
            if (c.getString("campaign_id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Best score per device for the game. */
    private static Map<String, Long> best(String gameId) throws Exception {
        Map<String, Long> best = new HashMap<>();
        for (JSONObject s : SCORES) {
            if (s.getString("game_id").equals(gameId)) {
                best.merge(s.getString("device_id"), s.getLong("score"), Math::max);
            }
        }
        return best;
    }

    /** 1 + the number of devices with a better best score; 0 without a score. */
    private static int rank(String gameId, String deviceId) throws Exception {
        Map<String, Long> best = best(gameId);
        Long mine = best.get(deviceId);
        if (mine == null) {
            return 0;
        }
        int rank = 1;
        for (long other : best.values()) {
            if (other > mine) {
                rank++;
            }
        }
        return rank;
    }

    /**
     * A claimed win of the device in the game's campaigns, or a leaderboard place that has a reward
     * (rank within the campaign's rewards); campaignId narrows it to one campaign.
     */
    private static JSONObject findWin(String gameId, String campaignId, String deviceId) throws Exception {
        for (JSONObject w : WINNERS) {
            if (w.getString("device_id").equals(deviceId) && w.getString("game_id").equals(gameId)
                    && (campaignId == null || w.getString("campaign_id").equals(campaignId))) {
                return w;
            }
        }
        int rank = rank(gameId, deviceId);
        for (JSONObject c : CAMPAIGNS) {
            if (!c.getString("game_id").equals(gameId) || !c.has("rewards") || rank == 0
                    || (campaignId != null && !c.getString("campaign_id").equals(campaignId))) {
                continue;
            }
            JSONArray rewards = c.getJSONArray("rewards");
            for (int i = 0; i < rewards.length(); i++) {
                if (rewards.getJSONObject(i).getInt("rank") == rank) {
                    return new JSONObject().put("campaign_id", c.get("campaign_id")).put("game_id", gameId)
                            .put("device_id", deviceId).put("rank", rank).put("gift", rewards.getJSONObject(i).get("gift"));
                }
            }
        }
        return null;
    }

    private static String pick(String given, JSONObject profile, String key) {
        if (given != null && !given.isEmpty()) {
            return given;
        }
        return profile == null ? "" : profile.optString(key, "");
    }

    private static LocalServer.Reply ok(JSONObject body) {
        return LocalServer.Reply.json(200, body.toString());
    }

    private static LocalServer.Reply error(int code, String message) throws Exception {
        return LocalServer.Reply.json(code, new JSONObject().put("status", false).put("message", message).toString());
    }
}
