/*
 * Loads a bitmap for a file path, returning it at once from a cache of soft references when one is
 * still held. Otherwise it decodes the file on a new thread and passes the result to an
 * ImageCallback through a Handler on the calling thread.
 */
package com.zaldefen.ulife.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoaderByPath
{

	/**
	 * 存放一个软引用Bitmap的图像HashMap
	 */
	Map	imageCache	= Collections.synchronizedMap(new HashMap());
	private Context context;
	public AsyncImageLoaderByPath(Context context)
	{
		this.context=context;
	}

	/**
	 * 根据图像路径，建立异步线程加载图像，加载完成后调用回调方法
	 */
	public Bitmap loadBitmapByPath(final String imagePath, final ImageView imageView,
			final ImageCallback imageCallback)
	{
		if (imageCache.containsKey(imagePath))
		{
			SoftReference softReference = (SoftReference) imageCache.get(imagePath);
			Bitmap bitmap = (Bitmap) softReference.get();
			if (bitmap != null)
			{
				return bitmap;
			}
		}

		// Created before the thread starts, so it binds to the calling thread's Looper and
		// imageLoaded runs on that thread.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				imageCallback.imageLoaded((Bitmap) message.obj, imageView, imagePath);
			}
		};

		new Thread()
		{
			@Override
			public void run()
			{
				byte[] data = BitmapUtil.decodeBitmap(imagePath);
				Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				imageCache.put(imagePath, new SoftReference(bitmap));
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		}.start();
		// Null means the bitmap arrives later through imageCallback, as null if the file cannot
		// be read or decoded.
		return null;
	}

	/**
	 * 加载完成后的回调方法
	 */
	public interface ImageCallback
	{
		void imageLoaded(Bitmap bitmap, ImageView imageView, String imagePath);
	}
}
