/*
 * Gates the decoder's record calls with a flag, so frames reach the file only between a
 * startRecording that returned 0 and stopRecording.
 */
package com.zaldefen.ulife.media;

/**
 * Records the H.264 frames the player shows into an MP4 file through the decoder's record calls.
 */
public class H264toMP4 {
	private final String path;
	private final VideoDecoder decoder;
	private int fps = 25;
	private boolean recording;

	public H264toMP4(String path, VideoDecoder decoder) {
		this.path = path;
		this.decoder = decoder;
	}

	public void setFps(int fps) {
		if (fps > 0)
			this.fps = fps;
	}

	/** 0 when the file is open for frames */
	public int startRecording() {
		int ret = decoder.initRecord(path, fps);
		recording = ret == 0;
		return ret;
	}

	public int recordVideo(byte[] frame) {
		// -1 means nothing is recording; otherwise the decoder's own result passes through.
		return recording ? decoder.writeVideo(frame) : -1;
	}

	public void stopRecording() {
		if (recording)
			decoder.uninitRecord();
		recording = false;
	}
}
