package com.zaldefen.ulife.data;

/**
 * One 8-byte schedule entry at the end of a DeviceLocalInfo record, kept as it came.
 */
public class Schedule implements Cloneable {
	private byte[] buffer;

	public Schedule() {
		this(new byte[8]);
	}

	public Schedule(byte[] bytes) {
		this.buffer = bytes;
	}

	public byte[] getScheduleBuffer() {
		return buffer;
	}
}
