/*
 * Stand-in for the hosts that serve the images and sounds a push names by URL: not a real media
 * server. /media/image/<name>.png?color=RRGGBB&w=W&h=H answers a solid-colour PNG made on the fly
 * (defaults: a colour taken from the name, 64x32); /media/sound/<name>.wav answers a short silent
 * WAV. Any other path under /media/ answers 404, as a broken link would. Images go out as
 * application/octet-stream: on a desktop JVM (unlike Android) URL.getContent() turns an image/png
 * answer into an AWT image source instead of the InputStream the SDK reads.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class MediaRoutes {

    private MediaRoutes() {
    }

    public static void install() {
        LocalServer.route("/media/", r -> LocalServer.Reply.json(404, "{\"status\":false,\"message\":\"not found\"}"));
        LocalServer.route("/media/image/", r -> {
            String name = r.path.substring("/media/image/".length());
            int color = r.query.containsKey("color") ? Integer.parseInt(r.query.get("color"), 16) : (name.hashCode() & 0xffffff);
            int w = r.query.containsKey("w") ? Integer.parseInt(r.query.get("w")) : 64;
            int h = r.query.containsKey("h") ? Integer.parseInt(r.query.get("h")) : 32;
            return LocalServer.Reply.bytes(200, "application/octet-stream", png(w, h, color));
        });
        LocalServer.route("/media/sound/", r -> LocalServer.Reply.bytes(200, "audio/wav", wav(8000, 4000)));
    }

    /** A solid RGB PNG of w x h. */
    public static byte[] png(int w, int h, int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A silent 8-bit mono WAV of the given sample count. */
    public static byte[] wav(int rate, int samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }
}
