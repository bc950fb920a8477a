/*
 * Wraps one entry's bytes without copying: getScheduleBuffer returns the very array passed in, and
 * the no-argument form makes eight zero bytes.
 */
package com.zaldefen.ulife.data;

/**
 * One of the eight 8-byte schedule entries at the end of a DeviceLocalInfo record. The bytes are
 * kept as they came from the device and written back unchanged.
 */
public class Schedule {
	private final byte[] buffer;

	public Schedule() {
		this(new byte[8]);
	}

	public Schedule(byte[] bytes) {
		buffer = bytes;
	}

	public byte[] getScheduleBuffer() {
		return buffer;
	}
}
