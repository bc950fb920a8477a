/*
 * Reads a local image file and returns it as JPEG bytes of roughly 614,400 pixels. decodeBitmap
 * first reads only the bounds, then computeSampleSize picks a downsampling factor for a 480*640
 * budget. The image is decoded with that factor, rescaled by getScaling, and compressed at quality
 * 100.
 */
package com.zaldefen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtil {
	/**
	 * lowerBound is the smallest factor that meets the pixel budget, and upperBound is the largest
	 * that keeps both sides at least minSideLength; -1 turns either limit off. For example,
	 * 4000x3000 with a 307,200 budget gives ceil(sqrt(39.06)) = 7 and an upperBound of 128, so 7
	 * is returned.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		
		int initialSize;
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			initialSize = lowerBound;
		} else {
			if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
				initialSize = 1;
			} else if (minSideLength == -1) {
				initialSize = lowerBound;
			} else {
				initialSize = upperBound;
			}
		}
		return initialSize;
	}

	/**
	 * Values up to 8 round up to a power of two, and larger ones round up to a multiple of 8: 7
	 * becomes 8, and 12 becomes 16.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	// 读取本地图片
	public static byte[] decodeBitmap(String url) {
		BitmapFactory.Options bfO = new BitmapFactory.Options();
		bfO.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, bfO);

		bfO.inSampleSize = computeSampleSize(bfO, -1, 480 * 640);

		bfO.inJustDecodeBounds = false;
		bfO.inPurgeable = true;
		bfO.inInputShareable = true;
		bfO.inDither = false;
		bfO.inPurgeable = true;
		bfO.inTempStorage = new byte[16 * 1024];

		FileInputStream fs = null;
		Bitmap realBmp;
		// 压缩图片
		ByteArrayOutputStream bos = null;
		Bitmap compressedBitmap = null;
		try {
			fs = new FileInputStream(url);
			// Because inJustDecodeBounds is now false, outWidth and outHeight hold the sampled
			// bitmap's size, which the scaling below relies on.
			realBmp = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfO);
			if (realBmp == null) {
				return null;
			}
			// The factor is sqrt(target/actual): 1000x750 gives about 0.905, which yields 905x678.
			// An image smaller than the target gets a factor above 1 and is enlarged.
			double s = getScaling(bfO.outWidth * bfO.outHeight, 640 * 480 * 2);

			compressedBitmap = Bitmap.createScaledBitmap(realBmp, (int) (bfO.outWidth * s), (int) (bfO.outHeight * s), true);

			realBmp.recycle();
			bos = new ByteArrayOutputStream();
			compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			compressedBitmap.recycle();
			return bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// These exceptions come from opening the file or getting its descriptor, before bos
			// exists, so null is returned.
			return bos == null ? null : bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return bos == null ? null : bos.toByteArray();
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs on every path, including the early null return.
			System.gc();
		}
	}

	private static double getScaling(int src, int dst) {
		return Math.sqrt((double) dst / (double) src);
	}
}
