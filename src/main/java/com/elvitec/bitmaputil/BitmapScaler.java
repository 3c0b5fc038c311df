/*
 * Blurs and resizes bitmaps. blurBitmap averages each pixel with its neighbours in two
 * one-dimensional passes over a copied pixel array. cropBitmap works out a size that fits the
 * source inside a box and hands it to scaleBitmap. A null source gives null from each method.
 */
package com.elvitec.bitmaputil;

import android.graphics.Bitmap;

public class BitmapScaler {

    // box blur of the given radius, run horizontally then vertically
    public static Bitmap blurBitmap(Bitmap source, int radius) {
        if (source == null) return null;
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blurPass(blurPass(pixels, w, h, radius, 1, w), w, h, radius, w, 1);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    // step is the distance between neighbours along the pass, line the distance between lines
    private static int[] blurPass(int[] in, int w, int h, int radius, int step, int line) {
        int[] out = new int[in.length];
        // With step 1 the pass runs along rows and reads index l*w + i; with step w it runs down
        // columns and reads index l + i*w.
        int length = step == 1 ? w : h, lines = step == 1 ? h : w;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n counts only the pixels that exist: with
                // radius 2, pixel 0 averages pixels 0 to 2, giving n = 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int c = in[l * line + k * step];
                    // The unsigned shift c >>> 24 keeps alpha in 0..255; a signed shift would turn
                    // opaque alpha negative.
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                out[l * line + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        if (source == null || width <= 0 || height <= 0) return null;
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    // the whole source fitted inside width x height, keeping its aspect
    public static Bitmap cropBitmap(Bitmap source, int width, int height) {
        if (source == null) return null;
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        return scaleBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)));
    }
}
