/*
 * Stand-in for the referral server ({referral_base_url}/NZReferral/); not the real service. Keeps
 * the referrals it is sent in memory: /save stores one (the installing device, the referrer's
 * code, the game's package and points), / lists a code's referrals not yet credited, /update
 * credits one. Replies use the SDK's shapes: an array of referrals, or {"code", "status"}.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ReferralRoutes {
    public static final String PREFIX = "/referral";

    /** Each: id, referral_code, device_id (the installer), package_id, points, isreferral. */
    public static final List<JSONObject> REFERRALS = new ArrayList<>();

    private ReferralRoutes() {
    }

    /** Adds the routes and returns the base URL for the config's referral_base_url. */
    public static String install() {
        String base = LocalServer.start();
        LocalServer.route(PREFIX + "/NZReferral/", ReferralRoutes::handle);
        return base + PREFIX;
    }

    public static synchronized void clear() {
        REFERRALS.clear();
    }

    private static synchronized LocalServer.Reply handle(LocalServer.Request r) throws Exception {
        if (!"POST".equals(r.method)) {
            return reply("405", "POST only");
        }
        Map<String, String> in = r.form();
        String code = in.getOrDefault("referral_code", "");
        String deviceId = in.getOrDefault("device_id", "");
        if (code.isEmpty() || deviceId.isEmpty()) {
            return reply("400", "referral_code and device_id required");
        }
        switch (r.path.substring((PREFIX + "/NZReferral/").length())) {
            case "": {
                if (!code.equals(codeOf(deviceId))) {
                    return reply("403", "Code does not belong to this device");
                }
                JSONArray open = new JSONArray();
                for (JSONObject ref : REFERRALS) {
                    if (ref.getString("referral_code").equals(code) && !ref.getBoolean("isreferral")) {
                        open.put(ref);
                    }
                }
                return open.length() == 0 ? reply("204", "No referrals")
                        : LocalServer.Reply.json(200, open.toString());
            }
            case "save": {
                String packageId = in.getOrDefault("package_id", "");
                String points = in.getOrDefault("points", "");
                if (packageId.isEmpty() || !points.matches("\\d+")) {
                    return reply("400", "package_id and numeric points required");
                }
                if (code.equals(codeOf(deviceId))) {
                    return reply("400", "Self referral");
                }
                for (JSONObject ref : REFERRALS) {
                    if (ref.getString("device_id").equals(deviceId) && ref.getString("package_id").equals(packageId)) {
                        return reply("409", "Exists");
                    }
                }
                REFERRALS.add(new JSONObject().put("id", String.valueOf(REFERRALS.size() + 1))
                        .put("referral_code", code).put("device_id", deviceId).put("package_id", packageId)
                        .put("points", points).put("isreferral", false));
                return reply("200", "Done");
            }
            case "update": {
                if (!code.equals(codeOf(deviceId))) {
                    return reply("403", "Code does not belong to this device");
                }
                for (JSONObject ref : REFERRALS) {
                    if (ref.getString("id").equals(in.get("id")) && ref.getString("referral_code").equals(code)) {
                        if (ref.getBoolean("isreferral")) {
                            return reply("409", "Record already exists");
                        }
                        ref.put("isreferral", true);
                        return reply("200", "Updated");
                    }
                }
                return reply("404", "Unknown referral");
            }
            default:
                return reply("404", "no such call");
        }
    }

    /** A device's referral code: characters 4 to 12 of its id, as the SDK makes it. */
    private static String codeOf(String deviceId) {
        return deviceId.length() >= 12 ? deviceId.substring(4, 12) : "";
    }

    private static LocalServer.Reply reply(String code, String status) throws Exception {
        return LocalServer.Reply.json(200, new JSONObject().put("code", code).put("status", status).toString());
    }
}
