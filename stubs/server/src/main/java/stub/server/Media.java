// A replacement for the app's backend: the media it serves, made in code. Audio streams are
// short WAV tones (16-bit mono PCM) as long as the track; images are plain one-colour PNGs.
package stub.server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class Media {
    private static final int RATE = 8000;

    private Media() {
    }

    /** A tone for the track: the pitch follows the track id, with a short fade at both ends. */
    static byte[] wav(String trackId, int seconds) {
        int samples = RATE * Math.max(1, seconds);
        double freq = 220 + Math.floorMod(trackId.hashCode(), 24) * 20;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        int fade = RATE / 10;
        for (int i = 0; i < samples; i++) {
            double gain = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            b.putShort((short) (Math.sin(2 * Math.PI * freq * i / RATE) * 8000 * gain));
        }
        return b.array();
    }

    /** A square PNG of one colour, picked from the image's kind and id. */
    static byte[] png(String kind, String id, int size) throws IOException {
        // The hash is spread so that neighbouring ids ("201", "202") get clearly different hues.
        int h = (kind + "/" + id).hashCode() * 0x9E3779B1;
        Color c = Color.getHSBColor(Math.floorMod(h, 360) / 360f, 0.45f, 0.75f);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
