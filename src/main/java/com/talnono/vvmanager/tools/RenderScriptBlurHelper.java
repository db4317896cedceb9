package com.talnono.vvmanager.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlurHelper {

    /**
     * Blurs sentBitmap with the given radius (clamped to 1..25). With canReuseInBitmap the blur is
     * written into sentBitmap itself, which is then returned; otherwise a blurred copy is returned.
     * Where RenderScript cannot run (it throws, or leaves the pixels untouched as under a JVM test
     * runtime), a plain box blur gives a similar result.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap, Context context) {
        // With canReuseInBitmap the caller's bitmap must be mutable, since the fallback writes it
        // with setPixels. The copy is made mutable for the same reason.
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        // ScriptIntrinsicBlur accepts radii up to 25. For example, 40 becomes 25 and 0 becomes 1.
        int r = Math.max(1, Math.min(25, radius));
        // This is a snapshot for detecting a RenderScript run that changed nothing.
        Bitmap before = bitmap.copy(bitmap.getConfig(), false);
        try {
            RenderScript rs = RenderScript.create(context);
            try {
                Allocation input = Allocation.createFromBitmap(rs, bitmap,
                        Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                Allocation output = Allocation.createTyped(rs, input.getType());
                // U8_4 means four 8-bit channels per pixel, as in ARGB_8888.
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                script.setRadius(r);
                script.setInput(input);
                script.forEach(output);
                output.copyTo(bitmap);
            } finally {
                // The RenderScript context is released even when the blur throws.
                rs.destroy();
            }
            // A uniform bitmap also takes this path. The box blur leaves it unchanged as well.
            if (bitmap.sameAs(before)) {
                boxBlur(bitmap, r);
            }
        } catch (Throwable t) {
            boxBlur(bitmap, r);
        }
        return bitmap;
    }

    /**
     * Horizontal then vertical running-sum box blur over each ARGB channel.
     */
    private static void boxBlur(Bitmap bitmap, int r) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        // The first pass runs along rows: len w, h lines, step 1, rows w apart. The second runs
        // along columns: len h, w lines, step w, columns 1 apart. It writes back into src, which
        // is what setPixels reads.
        blurPass(src, tmp, w, h, r, 1, w);
        blurPass(tmp, src, h, w, r, w, 1);
        bitmap.setPixels(src, 0, w, 0, 0, w, h);
    }

    /**
     * Blurs len pixels along each of lines lines; step moves along a line, lineStep between lines.
     */
    private static void blurPass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            // Window of 2r+1 pixels, edges clamped.
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                // The unsigned shift keeps alpha at 0..255. A signed shift would spread the top
                // bit.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            // For r = 2 the window is 5 pixels. Integer division rounds each channel down. The
            // largest sum is 51 × 255 = 13005, so there is no overflow.
            int div = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one step: it drops pixel i-r and adds pixel i+r+1. The window
                // for i+1 is then i+1-r..i+1+r.
                int pOut = in[base + clamp(i - r, len) * step];
                int pIn = in[base + clamp(i + r + 1, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        // Positions past either edge repeat the border pixel.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
