/*
 * Reads an image file into JPEG bytes of bounded size. A bounds-only decode gives the dimensions,
 * and computeSampleSize picks a subsampling factor for a target of 480*640 pixels. The subsampled
 * bitmap is then resized to about 800*768 pixels and compressed at quality 100.
 */
package com.zaldefen.ulife.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtil
{
	/**
	 * lowerBound is the smallest factor whose subsampled image fits maxNumOfPixels, and upperBound
	 * is the largest that keeps both sides at least minSideLength; -1 disables a limit. With only
	 * a pixel limit, a 2592x1944 image against 307200 gives ceil(sqrt(16.4)) = 5.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h
				/ maxNumOfPixels));
		int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));
		if (upperBound < lowerBound)
		{
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1)
		{
			return 1;
		}
		else if (minSideLength == -1)
		{
			return lowerBound;
		}
		else
		{
			return upperBound;
		}
	}

	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels)
	{
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Factors up to 8 round up to a power of two (5 becomes 8); larger ones round up to a
		// multiple of 8 (9 becomes 16).
		if (initialSize <= 8)
		{
			roundedSize = 1;
			while (roundedSize < initialSize)
			{
				roundedSize <<= 1;
			}
		}
		else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}
	/**
	 * 将要显示的的图片进行压缩
	 * A file that cannot be opened or decoded gives null.
	 */
	public static byte[] decodeBitmap(String path)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = computeSampleSize(opts, -1, 480 * 640);
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inTempStorage = new byte[16 * 1024];
		FileInputStream is = null;
		Bitmap bmp = null;
		ByteArrayOutputStream baos = null;
		try
		{
			is = new FileInputStream(path);
			// Decoding also overwrites outWidth and outHeight with the subsampled size, which the
			// scaling below uses.
			Bitmap temp = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);
			if (temp == null)
			{
				return null;
			}
			// Scales both sides by sqrt(target/actual) so the pixel count lands near 800*768. The
			// 2592x1944 example decodes at 324x243, giving a factor of about 2.79 and a 905x678
			// bitmap.
			double scale = getScaling(opts.outWidth * opts.outHeight, 800 * 768);
			bmp = Bitmap.createScaledBitmap(temp, (int) (opts.outWidth * scale),
					(int) (opts.outHeight * scale), true);
			temp.recycle();
			baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bmp.recycle();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (baos != null)
				{
					baos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			System.gc();
		}
		// Closing a ByteArrayOutputStream has no effect, so its bytes are still readable here.
		// baos is null when opening or decoding failed before it was created.
		return baos == null ? null : baos.toByteArray();
	}
	/**
	 * 获得图片的缩放比例
	 */
	private static double getScaling(int actualSize, int desirSize)
	{
		return Math.sqrt((double) desirSize / actualSize);
	}
}
