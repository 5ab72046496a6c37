/*
 * Applies one of thirteen numbered effects (tags 0 to 12) to a bitmap by calling ImageEffect, and
 * keeps the results in a process-wide cache keyed only by tag. The cache is read and filled only
 * while bCache is true, and startCache empties it and turns it off. A cache hit ignores the source
 * argument, so callers clear the cache with startCache when they switch to a new image.
 */
package com.ixronor;

import android.graphics.Bitmap;

import java.util.HashMap;

public class EffectMode {

	static private HashMap<Integer, Bitmap> hmCache = new HashMap<Integer, Bitmap>();
	/**
	 * Public and written directly by callers; it controls both lookups in effect and stores in
	 * addCache.
	 */
	static public boolean bCache = false;

	static synchronized public void startCache() {
		hmCache.clear();
		bCache = false;
	}

	static synchronized public Bitmap getCache(int tag) {
		return hmCache.get(tag);
	}

	/**
	 * Returns bm unchanged so each effect call can be wrapped inline; a repeated tag replaces the
	 * earlier entry, and nothing is stored while bCache is false.
	 */
	static synchronized public Bitmap addCache(Bitmap bm, int tag) {
		if (bCache) {
			hmCache.put(tag, bm);
		}
		return bm;
	}

	/**
	 * A cache hit returns before any work; tag 0 returns source itself and never caches it; an
	 * unknown tag returns null.
	 */
	static public Bitmap effect(Bitmap source, int tag) {
		Bitmap result = null;
		if (bCache) {
			result = getCache(tag);
			if (result != null) {
				return result;
			}
		}

		switch (tag) {
		// Normal
		case 0:
			result = source;
			break;

		// Black And White
		case 1:
			result = addCache(ImageEffect.doGreyscale(source), tag);
			break;

		case 2:
			result = addCache(ImageEffect.doGamma(source, 1.3, 1.3, 1.3), tag);
			break;

		// Dark
		case 3:
			result = addCache(ImageEffect.doGamma(source, 0.8, 0.8, 0.8), tag);
			break;

		// Highlight
		case 4:
			result = addCache(ImageEffect.doBrightness(source, 60), tag);
			break;

		// Shadow
		case 5:
			result = addCache(ImageEffect.doBrightness(source, -50), tag);
			break;

		// Blur and brighten
		case 6:
			// Only the brightened result is cached, not the blurred intermediate.
			source = ImageEffect.applyGaussianBlur(source);
			result = addCache(ImageEffect.doBrightness(source, 60), tag);
			break;

		// Sepia
		case 7:
			result = addCache(
					ImageEffect.createSepiaToningEffect(source, 255, 0.3, 0.2, 0.1),
					tag);
			break;

		// Blur
		case 8:
			result = addCache(ImageEffect.applyGaussianBlur(source), tag);
			break;

		case 9:
			result = addCache(
					ImageEffect.createSepiaToningEffect(source, 255, 0.4, 0.1,
							0.1), tag);
			break;

		case 10:
			result = addCache(
					ImageEffect.createSepiaToningEffect(source, 255, 0.1, 0.1,
							0.34), tag);
			break;

		case 11:
			result = addCache(
					ImageEffect.createSepiaToningEffect(source, 255, 0.1, 0.29,
							0.1), tag);
			break;

		// Invert
		case 12:
			result = addCache(ImageEffect.doInvert(source), tag);
			break;

		default:
			break;
		}
		return result;
	}
}
