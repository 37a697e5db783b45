package com.gartenex.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * Vision-test images, computed on demand: binary PGM (P5), bzip2, Base64, as the app's
 * PsyEngineFramesBuilderUtils/PgmToByteArrayConverter read them. Gray 127 is drawn transparent.
 */
final class Optotypes {
    static final int BACKGROUND = 127;

    /** One encoded image: the Base64 text and the sizes the Image element names. */
    record Encoded(String base64, int width, int height, int zipSize, int rawSize) { }

    private static final Map<String, Encoded> CACHE = new ConcurrentHashMap<>();

    private Optotypes() { }

    /**
     * A Snellen E of side {@code size} px, open to the right (the engine rotates it for the other
     * directions). Contrast is in percent: the strokes are 127 x (1 - contrast/100) on gray 127.
     */
    static Encoded letterE(int size, int contrast) {
        return CACHE.computeIfAbsent("E" + size + "/" + contrast, k -> {
            int gray = (int) Math.round(BACKGROUND * (1 - Math.max(0, Math.min(100, contrast)) / 100.0));
            byte[] px = new byte[size * size];
            int stroke = Math.max(1, Math.round(size / 5f));
            for (int y = 0; y < size; y++) {
                int band = Math.min(4, y * 5 / size);
                for (int x = 0; x < size; x++) {
                    boolean ink = x < stroke || band % 2 == 0;
                    px[y * size + x] = (byte) (ink ? gray : BACKGROUND);
                }
            }
            return encode(size, size, px);
        });
    }

    /** The fixation ring (PracticeBoard Circle): a light ring of diameter {@code size}. */
    static Encoded ring(int size) {
        return CACHE.computeIfAbsent("O" + size, k -> {
            byte[] px = new byte[size * size];
            double r = size / 2.0, c = (size - 1) / 2.0;
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++) {
                    double d = Math.hypot(x - c, y - c);
                    px[y * size + x] = (byte) (d <= r - 0.5 && d >= r - 2.5 ? 180 : BACKGROUND);
                }
            return encode(size, size, px);
        });
    }

    /** The PracticeBoard Cross: a light plus sign. */
    static Encoded cross(int size) {
        return CACHE.computeIfAbsent("X" + size, k -> {
            byte[] px = new byte[size * size];
            int lo = size / 2 - 1, hi = size / 2;
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    px[y * size + x] = (byte) ((x >= lo && x <= hi) || (y >= lo && y <= hi) ? 192 : BACKGROUND);
            return encode(size, size, px);
        });
    }

    /** Base64 of bzip2 of a short text (Messages/DrSharpMessage payload). */
    static String packText(String text) {
        return Base64.getEncoder().encodeToString(bzip2(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Encoded encode(int w, int h, byte[] pixels) {
        byte[] header = ("P5\n" + w + " " + h + "\n255\n").getBytes(StandardCharsets.US_ASCII);
        byte[] raw = new byte[header.length + pixels.length];
        System.arraycopy(header, 0, raw, 0, header.length);
        System.arraycopy(pixels, 0, raw, header.length, pixels.length);
        byte[] zipped = bzip2(raw);
        return new Encoded(Base64.getEncoder().encodeToString(zipped), w, h, zipped.length, raw.length);
    }

    private static byte[] bzip2(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out, 1)) {
            bz.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
