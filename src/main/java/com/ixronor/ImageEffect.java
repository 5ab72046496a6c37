package com.ixronor;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pixel effects used by EffectMode. Each returns a new ARGB_8888 bitmap and leaves its source as
 * it was, so one source can go through every effect in turn.
 */
public class ImageEffect {

	/**
	 * Applies op to every pixel of a copy of source. op gets and returns ARGB pixels.
	 */
	private interface PixelOp {
		int apply(int pixel);
	}

	private static Bitmap mapPixels(Bitmap source, PixelOp op) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = op.apply(pixels[i]);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, value));
	}

	private static int grey(int pixel) {
		return (int) (0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel));
	}

	public static Bitmap doGreyscale(Bitmap source) {
		return mapPixels(source, new PixelOp() {
			public int apply(int pixel) {
				int grey = grey(pixel);
				return Color.argb(Color.alpha(pixel), grey, grey, grey);
			}
		});
	}

	/**
	 * Each channel becomes 255 * (c / 255) ^ (1 / gamma): above 1 lightens, below 1 darkens.
	 */
	public static Bitmap doGamma(Bitmap source, double red, double green, double blue) {
		final int[][] table = new int[3][256];
		double[] gamma = { red, green, blue };
		for (int channel = 0; channel < 3; channel++) {
			for (int c = 0; c < 256; c++) {
				table[channel][c] = clamp(255.0 * Math.pow(c / 255.0, 1.0 / gamma[channel]) + 0.5);
			}
		}
		return mapPixels(source, new PixelOp() {
			public int apply(int pixel) {
				return Color.argb(Color.alpha(pixel), table[0][Color.red(pixel)],
						table[1][Color.green(pixel)], table[2][Color.blue(pixel)]);
			}
		});
	}

	/**
	 * Adds value to each channel, clamped to 0..255.
	 */
	public static Bitmap doBrightness(Bitmap source, final int value) {
		return mapPixels(source, new PixelOp() {
			public int apply(int pixel) {
				return Color.argb(Color.alpha(pixel), clamp(Color.red(pixel) + value),
						clamp(Color.green(pixel) + value), clamp(Color.blue(pixel) + value));
			}
		});
	}

	/**
	 * A 3x3 Gaussian kernel (1 2 1 / 2 4 2 / 1 2 1, over 16); edge pixels repeat outward.
	 */
	public static Bitmap applyGaussianBlur(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		int[] result = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] kernel = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int r = 0, g = 0, b = 0, k = 0;
				for (int dy = -1; dy <= 1; dy++) {
					int sy = Math.max(0, Math.min(height - 1, y + dy));
					for (int dx = -1; dx <= 1; dx++) {
						int sx = Math.max(0, Math.min(width - 1, x + dx));
						int pixel = pixels[sy * width + sx];
						r += Color.red(pixel) * kernel[k];
						g += Color.green(pixel) * kernel[k];
						b += Color.blue(pixel) * kernel[k];
						k++;
					}
				}
				result[y * width + x] = Color.argb(Color.alpha(pixels[y * width + x]), r / 16, g / 16, b / 16);
			}
		}
		return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Greyscale, then depth times each factor added to its channel: the largest factor sets the
	 * tint.
	 */
	public static Bitmap createSepiaToningEffect(Bitmap source, final int depth, final double red,
			final double green, final double blue) {
		return mapPixels(source, new PixelOp() {
			public int apply(int pixel) {
				int grey = grey(pixel);
				return Color.argb(Color.alpha(pixel), clamp(grey + depth * red),
						clamp(grey + depth * green), clamp(grey + depth * blue));
			}
		});
	}

	public static Bitmap doInvert(Bitmap source) {
		return mapPixels(source, new PixelOp() {
			public int apply(int pixel) {
				return Color.argb(Color.alpha(pixel), 255 - Color.red(pixel),
						255 - Color.green(pixel), 255 - Color.blue(pixel));
			}
		});
	}
}
