/*
 * Stand-in for the cross-promotion server (campaign list per game and the promoted games'
 * images); not the real service. Campaigns are added with addCampaign; a game without campaigns
 * gets "Success":"false". Images are generated solid-colour PNGs.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class CrossPromoRoutes {
    private static final String API = "/crosspromo/api/v1";
    private static final String CAMPAIGNS = API + "/playon/crosscampaign/getcrosscampaign/";
    private static final String IMAGES = "/crosspromo/images/";

    private static final Map<String, List<JSONObject>> campaigns = new HashMap<>();
    /** Game ids asked for, and image names fetched ("image <name>"), in order. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    private CrossPromoRoutes() {
    }

    /** Adds the routes and returns the base URL to give CrossPromoManager.baseUrl. */
    public static String install() {
        String base = LocalServer.start();
        LocalServer.route(CAMPAIGNS, CrossPromoRoutes::campaigns);
        LocalServer.route(IMAGES, CrossPromoRoutes::image);
        return base + API;
    }

    public static synchronized void clear() {
        campaigns.clear();
        REQUESTS.clear();
    }

    /**
     * Adds an active image campaign for the game and its ad spot, promoting the packages in
     * priority order.
     */
    public static synchronized void addCampaign(String gameId, String campaignName, String gameSpotName,
                                                String... packages) throws Exception {
        String base = LocalServer.start();
        JSONArray images = new JSONArray();
        for (int i = 0; i < packages.length; i++) {
            images.put(new JSONObject()
                    .put("addid", campaignName + "-" + (i + 1))
                    .put("addname", packages[i])
                    .put("packagename", packages[i])
                    .put("filepath", base + IMAGES + packages[i] + ".png")
                    .put("addurl", "")
                    .put("videourl", "")
                    .put("priority", "" + (i + 1))
                    .put("status", "Active"));
        }
        // Campaign fields are fixed here: each campaign is an active, full-screen image campaign
        // with frequency 1 and no auto-shuffle, and its one spot's id is the decimal
        // String.hashCode of the spot name.
        JSONObject campaign = new JSONObject()
                .put("campaignname", campaignName)
                .put("description", campaignName)
                .put("status", "Active")
                .put("layout", "Fullscreen")
                .put("frequency", "1")
                .put("format", "Image")
                .put("autoshuffle", "No")
                .put("spot", new JSONArray().put(new JSONObject()
                        .put("spotid", "" + gameSpotName.hashCode())
                        .put("spotname", gameSpotName)
                        .put("game_spot_name", gameSpotName)))
                .put("images", images);
        campaigns.computeIfAbsent(gameId, k -> new ArrayList<>()).add(campaign);
    }

    private static synchronized LocalServer.Reply campaigns(LocalServer.Request request) throws Exception {
        String gameId = request.path.substring(CAMPAIGNS.length());
        REQUESTS.add(gameId);
        List<JSONObject> list = campaigns.get(gameId);
        JSONObject answer = new JSONObject()
                .put("Success", list == null ? "false" : "true")
                .put("Data", list == null ? new JSONArray() : new JSONArray(list));
        return LocalServer.Reply.json(200, answer.toString());
    }

    private static LocalServer.Reply image(LocalServer.Request request) throws Exception {
        String name = request.path.substring(IMAGES.length());
        REQUESTS.add("image " + name);
        // Images are not stored; the colour is the low 24 bits of the name's hashCode, so the same
        // name always gets the same 8x8 PNG.
        return LocalServer.Reply.bytes(200, "image/png", png(name.hashCode() & 0xffffff));
    }

    /** An 8x8 solid-colour RGB PNG. */
    static byte[] png(int rgb) throws Exception {
        int size = 8;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[1024];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
