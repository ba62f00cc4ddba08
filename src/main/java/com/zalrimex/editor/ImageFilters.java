package com.zalrimex.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * The editor's picture effects; each computes its result from the source pixels into a new
 * bitmap and leaves the source as it is.
 */
public class ImageFilters {

	/** Maps one ARGB pixel to another. */
	private interface PixelOp {
		int apply(int pixel);
	}

	private static int clamp(double v) {
		// Out-of-range channels are clipped, not wrapped; the cast truncates, so 254.9 becomes
		// 254.
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	private static int rgb(int pixel, double r, double g, double b) {
		return Color.argb(Color.alpha(pixel), clamp(r), clamp(g), clamp(b));
	}

	private static double luminance(int p) {
		// The weights sum to 1, so white maps to 255 and a grey keeps its level.
		return 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p);
	}

	private static int[] pixels(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		// One int per pixel: a 4000x3000 picture takes 12 million ints, 48 MB, and the result as
		// much again.
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		return px;
	}

	private static Bitmap bitmap(int[] px, int w, int h) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	private static Bitmap map(Bitmap src, PixelOp op) {
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++)
			px[i] = op.apply(px[i]);
		return bitmap(px, src.getWidth(), src.getHeight());
	}

	public Bitmap applyBrightnessEffect(Bitmap src, int value) {
		// value is added to every channel; 40 lifts (200,100,20) to (240,140,60), and 250 clips to
		// 255.
		return map(src, p -> rgb(p, Color.red(p) + value, Color.green(p) + value, Color.blue(p) + value));
	}

	/** Rounds each channel to the nearest multiple of bitOffset. */
	public Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset) {
		// bitOffset must not be 0. With 64, red 100 becomes (100+32)/64*64 = 128, and 224 gives
		// 256, clipped to 255.
		return map(src, p -> rgb(p, (Color.red(p) + bitOffset / 2) / bitOffset * bitOffset,
				(Color.green(p) + bitOffset / 2) / bitOffset * bitOffset,
				(Color.blue(p) + bitOffset / 2) / bitOffset * bitOffset));
	}

	/** value is a percentage: 30 stretches the channels away from mid-grey by (1.3)^2. */
	public Bitmap applyContrastEffect(Bitmap src, double value) {
		// -100 gives contrast 0 and every channel 127 (127.5 truncated); below -100 the factor
		// grows again because it is squared.
		double contrast = Math.pow((100 + value) / 100, 2);
		return map(src, p -> rgb(p, (Color.red(p) - 127.5) * contrast + 127.5,
				(Color.green(p) - 127.5) * contrast + 127.5, (Color.blue(p) - 127.5) * contrast + 127.5));
	}

	public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue) {
		// The tables are built once per call, so each pixel costs three lookups instead of three
		// pow calls.
		int[] r = gammaTable(red), g = gammaTable(green), b = gammaTable(blue);
		return map(src, p -> Color.argb(Color.alpha(p), r[Color.red(p)], g[Color.green(p)], b[Color.blue(p)]));
	}

	private static int[] gammaTable(double gamma) {
		int[] table = new int[256];
		for (int i = 0; i < 256; i++)
			table[i] = clamp(255 * Math.pow(i / 255.0, 1 / gamma) + 0.5);
		return table;
	}

	public Bitmap applyGreyscaleEffect(Bitmap src) {
		return map(src, p -> {
			double l = luminance(p);
			return rgb(p, l, l, l);
		});
	}

	public Bitmap applyInvertEffect(Bitmap src) {
		// Alpha is kept; only the colour channels flip.
		return map(src, p -> rgb(p, 255 - Color.red(p), 255 - Color.green(p), 255 - Color.blue(p)));
	}

	/** Sharpens with the 3x3 kernel that weighs the pixel 9 and takes its 8 neighbours away. */
	public Bitmap applyMeanRemovalEffect(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = pixels(src), out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double r = 0, g = 0, b = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						// Pixels on the edge reuse the nearest row or column, so every pixel has a
						// full 3x3 neighbourhood.
						int n = px[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
						// The weights sum to 1 (9 - 8), so a flat area keeps its colour and only
						// differences are amplified.
						int weight = dx == 0 && dy == 0 ? 9 : -1;
						r += weight * Color.red(n);
						g += weight * Color.green(n);
						b += weight * Color.blue(n);
					}
				}
				// Reads come from px and writes go to out, so each result uses unsharpened
				// neighbours.
				out[y * w + x] = rgb(px[y * w + x], r, g, b);
			}
		}
		return bitmap(out, w, h);
	}

	/** The picture inside the largest centred circle; the rest is transparent. */
	public Bitmap applyCircle(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		// On a 400x300 picture the circle has radius 150, and the parts left and right of it go
		// transparent.
		return mask(src, (canvas, paint) -> canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint));
	}

	/** The centred square of the picture, scaled to width x height. */
	public Bitmap applySquare(Bitmap src, int width, int height) {
		int side = Math.min(src.getWidth(), src.getHeight());
		// A 400x300 source yields the 300x300 square starting at x 50.
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		// Unequal width and height stretch the square.
		return Bitmap.createScaledBitmap(square, width, height, true);
	}

	public Bitmap applyRoundCornerEffect(Bitmap src, float round) {
		RectF rect = new RectF(0, 0, src.getWidth(), src.getHeight());
		return mask(src, (canvas, paint) -> canvas.drawRoundRect(rect, round, round, paint));
	}

	/** Draws a shape on a transparent bitmap, then the picture only where the shape is. */
	private interface Shape {
		void draw(Canvas canvas, Paint paint);
	}

	private static Bitmap mask(Bitmap src, Shape shape) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shape.draw(canvas, paint);
		// SRC_IN keeps the picture only where the shape was drawn first, and the shape's
		// anti-aliased alpha softens the edge.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return out;
	}

	/** Grey, then each channel raised by depth times its factor. */
	public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
		return map(src, p -> {
			double l = luminance(p);
			// Each channel is the grey plus depth times its factor: depth 20 and red 1.0 lift red
			// by 20.
			return rgb(p, l + depth * red, l + depth * green, l + depth * blue);
		});
	}

	/** Keeps only the parts of each pixel that the shading colour has. */
	public Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
		// Alpha is forced into the mask so each pixel keeps its opacity; a shading colour of
		// 0xFF0000 keeps only red.
		return map(src, p -> p & (shadingColor | 0xFF000000));
	}

	/** Turns the hue by degree degrees in YIQ space, keeping the brightness. */
	public Bitmap applyTintEffect(Bitmap src, int degree) {
		double cos = Math.cos(Math.toRadians(degree)), sin = Math.sin(Math.toRadians(degree));
		return map(src, p -> {
			int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
			double y = 0.299 * r + 0.587 * g + 0.114 * b;
			double i0 = 0.596 * r - 0.274 * g - 0.322 * b, q0 = 0.211 * r - 0.523 * g + 0.312 * b;
			// This rotates the I/Q plane and leaves Y alone, so brightness holds apart from
			// clipping.
			double i = i0 * cos - q0 * sin, q = i0 * sin + q0 * cos;
			return rgb(p, y + 0.956 * i + 0.621 * q, y - 0.272 * i - 0.647 * q, y - 1.106 * i + 1.703 * q);
		});
	}

	public Bitmap applyWaterMarkEffect(Bitmap src, String watermark, int x, int y, int color, int alpha, int size,
			boolean underline) {
		// The text goes on a mutable copy; x is the left end of the text and y its baseline.
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		// setAlpha comes after setColor, since setColor also sets the alpha.
		paint.setAlpha(alpha);
		paint.setTextSize(size);
		paint.setUnderlineText(underline);
		new Canvas(out).drawText(watermark, x, y, paint);
		return out;
	}
}
