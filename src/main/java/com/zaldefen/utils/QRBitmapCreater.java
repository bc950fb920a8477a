package com.zaldefen.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/** 生成二维码图片 */
public class QRBitmapCreater {

	public interface QRBitmapCallback {
		void onQRBitmapCreated(Bitmap bitmap, boolean succssed);
	}

	/** Draws text as a width x height QR code and hands it to callback (null, false on failure). */
	public static void create(String text, int width, int height, QRBitmapCallback callback) {
		Bitmap bmp = null;
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int[] px = new int[width * height];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					px[y * width + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			bmp = Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
		}
		callback.onQRBitmapCreated(bmp, bmp != null);
	}
}
