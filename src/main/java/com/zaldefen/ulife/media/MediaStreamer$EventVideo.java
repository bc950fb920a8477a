package com.zaldefen.ulife.media;

/**
 * The buffer is stored and returned as given, not copied, so changes made by the caller show
 * through.
 */
public class MediaStreamer$EventVideo {
	final MediaStreamer streamer;
	private int fileLength;
	private int dataSize;
	private byte[] data;
	
	public MediaStreamer$EventVideo(MediaStreamer streamer, int fileLength, int dataSize,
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
