package com.zaldefen.ulife.media;

import java.util.Map;

/**
 * Base for one device connection. Subclasses do the transport; this class only parses the address
 * and keeps the listener and parameter map.
 */
public abstract class MediaStreamer {

	protected MediaStreamer$MediaEventListener dataListener;
	protected String hostAddr;
	protected int port;
	/**
	 * 1920 * 5100 = 9,792,000 bytes.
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
	public abstract void getMonthEvent(String type);
	public abstract void getDayEvent(String time);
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

	public MediaStreamer(String addr, Map m) {
		
		String[] arrays = addr.split(":");
		this.hostAddr = arrays[0];
		
		if (arrays.length > 1)
			this.port = Integer.parseInt(arrays[1]);
		
		// Kept by reference, not copied.
		paramMap = m;
	}
	
	/**
	 * Holds only one listener; a new call replaces the previous one.
	 */
	public void setMediaDataListener(MediaStreamer$MediaEventListener listener) {
		this.dataListener = listener;
	}
	
	/**
	 * Always delegates with a timeOut of -1; what -1 means is up to the subclass.
	 */
	public MediaStreamer$VideoFrame getOneVideoFrame() {
		return getOneVideoFrame(-1);
	}
	
	public abstract MediaStreamer$VideoFrame getOneVideoFrame(int timeOut);
	
	public byte[] getOneAudioPack() throws InterruptedException {
		return getOneAudioPack(-1);
	}
	
	public abstract byte[] getOneAudioPack(int timeOut) throws InterruptedException;
}
