package com.zaldefen.ulife.media;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class MediaStreamer$VideoFrame {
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
	 * The header is seven big-endian 4-byte ints (28 bytes), followed by dataSize bytes of
	 * payload. Input shorter than 28 bytes throws BufferUnderflowException.
	 */
	public MediaStreamer$VideoFrame(MediaStreamer streamer, byte[] data) {
		this.streamer = streamer;
		ByteBuffer bb = ByteBuffer.wrap(data);
		int fieldTemp = bb.getInt();// 头部
		// For example, 0x0101 marks both a key frame and an alarm frame, and 0x0100 marks an alarm
		// frame only.
		this.keyFrame = (((fieldTemp & 0xff) != 0x00));
		this.alarmFrame = ((fieldTemp & 0xff00) != 0x00);
		bb.getInt();
		this.dataSize = bb.getInt();
		this.frameRate = bb.getInt();
		// Read as unsigned, so 0xFFFFFFFF becomes 4294967295 rather than -1.
		this.timeStamp = (bb.getInt() & 0x00000000FFFFFFFFL);
		this.videoCap = bb.getInt();
		bb.getInt();
		
		// A negative or oversized length is rejected before allocating. Bytes past dataSize are
		// ignored.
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
