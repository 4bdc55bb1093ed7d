/*
 * Blurs a bitmap with two one-dimensional box passes. Rows of the pixel array go into a scratch
 * array, then columns of that go back into the array, which is then written to the bitmap.
 */
package com.obvovik.zcw.utils;

import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the mean of the (2r+1) pixels around it, first along rows, then
 * along columns, each channel alone.
 */
public class FastBlur {

    /**
     * Blurs in place when canReuseInBitmap and the bitmap is mutable, else blurs a copy.
     * A radius below 1 leaves the pixels as they are.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pix, tmp, w, h, 1, w, radius);   // rows
        // The column pass reads the row result from tmp and writes into pix, so pix ends up
        // holding both passes.
        blurPass(tmp, pix, h, w, w, 1, radius);   // columns
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs `lines` lines of `len` pixels: pixel i of line l lies at l*lineStep + i*step.
     */
    private static void blurPass(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at each end of the line and divided by the number of
                // pixels it really holds, so edges are not darkened. In a 10-pixel row that is
                // black at 0–4 and white at 5–9, with radius 2, pixel 4 averages 0, 0, 0, 255, 255
                // to 102, and pixel 0 averages three blacks to 0.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[base + k * step];
                    // An unsigned shift is used because alpha fills the sign bit of a packed
                    // colour.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
