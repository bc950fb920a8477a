/*
 * Abstract base for one connection to a remote media device. The constructor splits a "host:port"
 * address and keeps the caller's parameter map, and subclasses supply open/close, the many camera
 * and event control commands, and timed pulls of video frames and audio packs. Connection failures
 * are reported to a single MediaEventListener as MediaEvent values. The nested VideoFrame parses
 * one raw frame buffer into header fields and payload, and EventVideo wraps a block of event video
 * data.
 */
package com.zaldefen.ulife.media;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Map;

public abstract class MediaStreamer {

	protected MediaEventListener dataListener;
	protected String hostAddr;
	protected int port;
	/**
	 * 1920 * 5100 = 9,792,000 bytes; being final but not static, every instance carries its own
	 * copy.
	 */
	final int DATA_BUFFER_SIZE = 1920 * 5100; 
	protected Map paramMap;

	
	public abstract void noiseDetection(boolean on);
	public abstract void motionDetection(boolean on);
	public abstract void zoomInPosition(int up_left_x, int up_left_y);
	public abstract void setPreset();
	public abstract void scanStop();
	public abstract void scanPause();
	public abstract void scanV();
	public abstract void scanH();
	public abstract void playYELP();
	public abstract void setYelp(int type);
	public abstract void callPreset();
	public abstract void setNight(boolean on);
	public abstract void LEDLight(boolean on);
	public abstract void enableMirrorMode(boolean on);
	public abstract void flipV();
	public abstract void flipH();
	public abstract void restPtz();
	public abstract void rollUp();
	public abstract void rollDown();
	public abstract void turnRight();
	public abstract void turnLeft();
	public abstract void zoomOut();
	public abstract void zoomIn();
	public abstract void startInterCom();
	public abstract void stopInterCom();
	public abstract void statusLight(boolean on);
	public abstract void setTimeZone(int tz);
	public abstract void getDevInfo();
	public abstract void recordVideo(boolean on);
	public abstract void getMusicPlaybackState();
	public abstract void lockEvent(boolean lock, String time);
	public abstract void deleteEvent(String time);
	public abstract void getMonthEvent(String month);
	public abstract void getDayEvent(String date);
	public abstract void downloadEvent(String time);
	public abstract void stopDownloadEvent(String time);
	public abstract void upLoadREQ();
	public abstract void setAllSafety(boolean on);
	public abstract void setLoopVideo(boolean on);
	public abstract void setRecordDuration(int millisecs);
	public abstract void formatDevTF();
	public abstract void eachTimeSnap(int on);
	public abstract void recordVideoSilent(boolean on);
	public abstract void setWDR(boolean on);
	public abstract void setSystemTime(String sysDate,String sysTime);
	public abstract void setSystemTimeNoReply();
	public abstract void setNoise(boolean on);
	public abstract void setMotion(boolean on);
	public abstract void setAudio(boolean on);
	public abstract boolean open();
	public abstract void close();

	/**
	 * For "host:8000" hostAddr becomes "host" and port 8000; with no colon port keeps its default
	 * 0, parts after a second colon are ignored, and a non-numeric port makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public MediaStreamer(String addr, Map params) {
		
		String[] arrays = addr.split(":");
		this.hostAddr = arrays[0];
		
		if (arrays.length > 1)
			this.port = Integer.parseInt(arrays[1]);
		
		paramMap = params;
	}
	
	/**
	 * Only one listener is held; a later call replaces the earlier one, and null clears it.
	 */
	public void setMediaDataListener(MediaEventListener listener) {
		this.dataListener = listener;
	}
	
	/**
	 * Passes -1 as the timeout; what -1 means is decided by the subclass implementation.
	 */
	public VideoFrame getOneVideoFrame() {
		return getOneVideoFrame(-1);
	}
	
	public abstract VideoFrame getOneVideoFrame(int timeOut);
	
	public byte[] getOneAudioPack() throws InterruptedException {
		return getOneAudioPack(-1);
	}
	
	public abstract byte[] getOneAudioPack(int timeOut) throws InterruptedException;

	/**
	 * Connection events whose toString gives a short readable text instead of the constant name.
	 */
	public enum MediaEvent {

		CONN_TIME_OUT("time out"), 
		CONN_DISCONNECT("disconnected");

		private String what;
		MediaEvent(String what) {
			this.what = what;
		}

		@Override
		public String toString() {
			return what;
		}
	}

	public abstract interface MediaEventListener
	{
	  public abstract void OnMediaDataException(MediaEvent mediaevent);
	}

	public static class VideoFrame {
		final MediaStreamer streamer;
		private int videoCap;
		private String szVersion;
		private boolean keyFrame;
		private boolean alarmFrame;
		private int dataSize;
		private int frameRate;
		private long timeStamp;
		private byte[] dataBuf;
	
		/**
		 * Reads seven ints in ByteBuffer's default big-endian order, 28 header bytes in all:
		 * flags, an ignored int, payload length, frame rate, timestamp, picture size and another
		 * ignored int; the payload follows. Input shorter than 28 bytes throws
		 * BufferUnderflowException from getInt.
		 */
		public VideoFrame(MediaStreamer streamer, byte[] data) {
			this.streamer = streamer;
			ByteBuffer bb = ByteBuffer.wrap(data);
			int fieldTemp = bb.getInt();// 头部
			// Low byte nonzero marks a key frame and the second byte an alarm frame; flags
			// 0x00000101 set both.
			this.keyFrame = (((fieldTemp & 0xff) != 0x00));
			this.alarmFrame = ((fieldTemp & 0xff00) != 0x00);
			bb.getInt();
			this.dataSize = bb.getInt();
			this.frameRate = bb.getInt();
			// Masking reads the int as unsigned, so 0xFFFFFFFF gives 4294967295 rather than -1.
			this.timeStamp = (bb.getInt() & 0x00000000FFFFFFFFL);
			this.videoCap = bb.getInt();
			bb.getInt();
		
			// A negative or oversized length is rejected with the same exception a short header
			// gives; any bytes after the payload are ignored.
			if (dataSize < 0 || dataSize > bb.remaining())
				throw new BufferUnderflowException();
			dataBuf = new byte[dataSize];
			bb.get(dataBuf);
		}

		public int getDataSize() {
			return dataSize;
		}

		public byte[] getFrameData() {
			return dataBuf;
		}

		public int getFrameRate() {
			return frameRate;
		}

		public String getSzVersion() {
			return szVersion;
		}

		public long getTimeStamp() {
			return timeStamp;
		}

		public int getVideoCap() {
			return videoCap;
		}

		/** videoCap holds the picture size: width in the high 16 bits, height in the low ones */
		public int getWidth() {
			// The unsigned shift keeps a width with the top bit set from sign-extending; videoCap
			// 0x07800438 yields 1920 here and 1080 from getHeight.
			return videoCap >>> 16;
		}

		public int getHeight() {
			return videoCap & 0xffff;
		}

		public boolean isAlarmFrame() {
			return alarmFrame;
		}

		public boolean isKeyFrame() {
			return keyFrame;
		}

		@Override
		public String toString() {
			return "VideoFrame: keyFrame=" + keyFrame + ", dataSize=" + dataSize
					+ ", timeStamp=" + timeStamp + ", frameRate=" + frameRate
					+ ", videoCap=" + videoCap + ", szVersion=" + szVersion;
		}

	}

	public static class EventVideo {
		final MediaStreamer streamer;
		private int fileLength;
		private int dataSize;
		private byte[] data;
	
		/**
		 * Values are stored unchecked, and dataBuf is kept by reference rather than copied, so
		 * later changes by the caller show through getData.
		 */
		public EventVideo(MediaStreamer streamer, int fileLength, int dataSize,
				byte[] dataBuf) {
			this.streamer = streamer;
			this.fileLength = fileLength;
			this.dataSize = dataSize;
			this.data = dataBuf;
		}
	
		public byte[] getData() {
			return data;
		}
	
		public int getDataSize() {
			return dataSize;
		}
	
		public int getFileLength() {
			return fileLength;
		}
	}
}
