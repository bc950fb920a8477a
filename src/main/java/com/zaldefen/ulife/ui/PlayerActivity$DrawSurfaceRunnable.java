package com.zaldefen.ulife.ui;

import android.graphics.Bitmap;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.media.DecodedFrame;
import com.zaldefen.ulife.media.MediaStreamer$VideoFrame;

import java.io.File;

class PlayerActivity$DrawSurfaceRunnable implements Runnable {
	final PlayerActivity activity;
	boolean recGetIFrame; 
	PlayerActivity$DrawSurfaceRunnable(PlayerActivity activity){
		this.activity = activity;
		recGetIFrame = false;
	}
	public void run() {

		int frameRate = 1;

		long lastTimeStamp = 0;
		dbg.d("stream" + activity.stream);

		if (activity.stream == 0) {

		}

		DecodedFrame decodedFrame = new DecodedFrame();
		int[] decodeRes = new int[2];

		while (!activity.forceExitThread) {
			long t1 = System.currentTimeMillis();

			activity.updataVideoRecordState(recGetIFrame);
			if (activity.frames[activity.iFrameIndex] == null
					|| activity.frames[activity.iFrameIndex]
							.getFrameData() == null) {
				activity.frames[(activity.iFrameIndex + 1) % 2] = activity.mediaStreamer
						.getOneVideoFrame(-1);
				if (activity.frames[(activity.iFrameIndex + 1) % 2] != null
						&& activity.frames[activity.iFrameIndex] != null
						&& activity.frames[(activity.iFrameIndex + 1) % 2]
								.getTimeStamp() > activity.frames[activity.iFrameIndex]
								.getTimeStamp()) {
					activity.iFrameIndex = (activity.iFrameIndex + 1) % 2;
					continue;
				}
				if (activity.forceExitThread) {
					break;
				}

				continue;
			}

			MediaStreamer$VideoFrame frame = activity.frames[activity.iFrameIndex];

			try {
				if (frame.getTimeStamp() == lastTimeStamp) {
					// wait for a while and get frame;

					activity.frames[(activity.iFrameIndex + 1) % 2] = activity.mediaStreamer
							.getOneVideoFrame(-1);

					try {
						Thread.sleep(800 / frameRate);
					} catch (Exception e) {

					}

					if (activity.frames[(activity.iFrameIndex + 1) % 2] != null
							&& activity.frames[activity.iFrameIndex] != null
							&& activity.frames[(activity.iFrameIndex + 1) % 2]
									.getTimeStamp() > activity.frames[activity.iFrameIndex]
									.getTimeStamp()) {
						activity.iFrameIndex = (activity.iFrameIndex + 1) % 2;
						continue;
					}

					if (activity.forceExitThread) {
						break;
					}

					continue;
				}

				frameRate = frame.getFrameRate();

				lastTimeStamp = frame.getTimeStamp();

				activity.videoDecoder.decoderNal3(frame.getFrameData(), decodedFrame,
						decodeRes);
				if (decodedFrame.data == null) {
					dbg.e("no decoded data from jni...");
					continue;
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
				if(activity.preState != PlayerActivity$RecState.STOP){
					activity.preState = PlayerActivity$RecState.STOP;
					recGetIFrame = false;
					dbg.d("stop rec!!");
					activity.recorder.stopRecording();
					activity.fileScan(activity.videoFile);
				}
					
				return;
			}

			if (activity.snap)
				activity.saveSnap(decodedFrame.data, decodeRes);

			// update gles surfaceview for next frame.
			activity.glSurface.pushBuffer(decodedFrame.data,
					decodeRes[0], decodeRes[1]);

			activity.frames[(activity.iFrameIndex + 1) % 2] = activity.mediaStreamer
					.getOneVideoFrame(-1);

			if (activity.frames[(activity.iFrameIndex + 1) % 2] != null
					&& activity.frames[activity.iFrameIndex] != null
					&& activity.frames[(activity.iFrameIndex + 1) % 2]
							.getTimeStamp() > activity.frames[activity.iFrameIndex]
							.getTimeStamp()) {
				activity.iFrameIndex = (activity.iFrameIndex + 1) % 2;
			} else if (activity.forceExitThread) {
				break;
			}


			long t2 = System.currentTimeMillis();
			// sync VTS
			if (activity.frames[0] != null
					&& activity.frames[1] != null) {
			
				long frameInterval = activity.frames[activity.iFrameIndex]
						.getTimeStamp()
						- activity.frames[(activity.iFrameIndex + 1) % 2]
								.getTimeStamp()
						- (t2 - t1);
				if (frameInterval > 8) {
					frameInterval -= 8;
					if (frameInterval < 1000) {
						try {
							Thread.sleep(frameInterval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			
			}
		}

		if (decodeRes[0] > 0 && decodeRes[1] > 0) {
			String parentPath = AppData.workingPath + "snapshot";
			File snapFile = activity.openSnapFile(parentPath, activity.deviceID + ".jpg");
			Bitmap bmp = activity.RGB24ToARGB(decodedFrame.data, decodeRes);
			if (bmp != null) {
				activity.saveSnapFile(bmp, true, snapFile);
			}
		}
	}

}
