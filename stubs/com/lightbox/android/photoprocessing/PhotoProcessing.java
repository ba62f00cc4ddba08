package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Replacement for the photo-processing library's filterPhoto, which no registry here serves:
 * filters 1 to 11 (instafix, ansel, testino, xpro, retro, bw, sepia, cyano, georgia, sahara, hdr)
 * computed on the pixels into a new bitmap; any other number returns a plain copy.
 */
public class PhotoProcessing
{
    /**
     * Filters in Java into a new bitmap; the library works in native code, so exact colours need
     * not match it.
     */
    public static Bitmap filterPhoto(Bitmap bitmap, int position)
    {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // instafix stretches each channel's range to 0..255; hdr lifts each pixel away from the
        // mean of its 5x5 neighbourhood.
        int[] low = {255, 255, 255}, high = {0, 0, 0};
        if (position == 1)
        {
            for (int p : px)
            {
                int[] c = {Color.red(p), Color.green(p), Color.blue(p)};
                for (int k = 0; k < 3; k++)
                {
                    low[k] = Math.min(low[k], c[k]);
                    high[k] = Math.max(high[k], c[k]);
                }
            }
        }
        int[] blur = position == 11 ? blur(px, w, h, 2) : null;
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++)
        {
            int p = px[i];
            double r = Color.red(p), g = Color.green(p), b = Color.blue(p);
            double l = 0.299 * r + 0.587 * g + 0.114 * b;
            double[] c;
            switch (position)
            {
                case 1: // instafix: auto levels
                    c = new double[]{stretch(r, low[0], high[0]), stretch(g, low[1], high[1]), stretch(b, low[2], high[2])};
                    break;
                case 2: // ansel: hard black and white
                    c = new double[]{contrast(l, 1.8), contrast(l, 1.8), contrast(l, 1.8)};
                    break;
                case 3: // testino: vivid, saturated and contrasty
                    c = new double[]{contrast(l + (r - l) * 1.6, 1.3), contrast(l + (g - l) * 1.6, 1.3), contrast(l + (b - l) * 1.6, 1.3)};
                    break;
                case 4: // xpro: cross processed, hard reds and greens, washed blues
                    c = new double[]{contrast(r, 1.5), contrast(g, 1.2), b * 0.6 + 50};
                    break;
                case 5: // retro: faded and warm, raised blacks
                    c = new double[]{r * 0.8 + 45, g * 0.75 + 35, b * 0.6 + 25};
                    break;
                case 6: // bw: black and white, a little punchier than plain grey
                    c = new double[]{contrast(l, 1.25), contrast(l, 1.25), contrast(l, 1.25)};
                    break;
                case 7: // sepia
                    c = new double[]{0.393 * r + 0.769 * g + 0.189 * b, 0.349 * r + 0.686 * g + 0.168 * b, 0.272 * r + 0.534 * g + 0.131 * b};
                    break;
                case 8: // cyano: cyanotype blue
                    c = new double[]{l * 0.25, l * 0.7 + 25, l * 0.8 + 70};
                    break;
                case 9: // georgia: bright and warm
                    c = new double[]{r * 1.1 + 25, g * 1.05 + 15, b * 0.9 + 5};
                    break;
                case 10: // sahara: half desaturated, sandy
                    c = new double[]{(r + l) / 2 + 30, (g + l) / 2 + 15, (b + l) / 2 * 0.8};
                    break;
                case 11: // hdr: local contrast
                    c = new double[]{r + 2 * (r - Color.red(blur[i])), g + 2 * (g - Color.green(blur[i])), b + 2 * (b - Color.blue(blur[i]))};
                    break;
                default:
                    c = new double[]{r, g, b};
            }
            out[i] = Color.argb(Color.alpha(p), clamp(c[0]), clamp(c[1]), clamp(c[2]));
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static double stretch(double v, int low, int high)
    {
        return high > low ? (v - low) * 255 / (high - low) : v;
    }

    private static double contrast(double v, double k)
    {
        return (v - 127.5) * k + 127.5;
    }

    private static int clamp(double v)
    {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    /** Mean of each pixel's (2 radius + 1) square neighbourhood, clipped at the edges. */
    private static int[] blur(int[] px, int w, int h, int radius)
    {
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                int r = 0, g = 0, b = 0, n = 0;
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++)
                {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++)
                    {
                        int p = px[yy * w + xx];
                        r += Color.red(p);
                        g += Color.green(p);
                        b += Color.blue(p);
                        n++;
                    }
                }
                out[y * w + x] = Color.rgb(r / n, g / n, b / n);
            }
        }
        return out;
    }
}
