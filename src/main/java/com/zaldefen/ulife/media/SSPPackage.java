/*
 * Holds one SSP package as a kind, an optional SspType and named byte-array params, and converts
 * it to and from its wire bytes. The byte[] constructor parses a received package, getByteBuffer()
 * builds one to send, and getContentLength() reads the body length from a bare header so a reader
 * knows how many more bytes to take. Typed helpers store every value as text or raw bytes under
 * fixed param names; ackCommand and sendTime stay local for matching a reply to its request.
 */
package com.zaldefen.ulife.media;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 私有协议(SSP)的一个包. Layout, all numbers big-endian:
 * <pre>
 * header (14 bytes): short magic 0x5353 ("SS"), int kind, short SspType code (0 = none),
 *                    short param count, int body length
 * body:              the params one after another: byte name length, name (ASCII),
 *                    int value length, value
 * </pre>
 * kind: 2001 login, 5 heartbeat, 8 video/audio on-off, 10 transmit command; a reply has the
 * kind of its request. Text and numbers travel as UTF-8 text ("1"), binary data as it is.
 * The transmit command travels as the param SubCommand; a VIDEO or AUDIO package carries the
 * 28-byte media header and the frame in the param Data.
 */
public class SSPPackage {
	public static final int HEAD_SIZE = 14;
	static final short MAGIC = 0x5353;

	public enum SspKey {
		ALARMTONE("Alarmtone"), DATE("Date"), TIME("Time"), SUB_COMAND("SubCommand");
		final String key;
		SspKey(String key) { this.key = key; }
	}

	/** code 0 on the wire means no type */
	public enum SspType { VIDEO, AUDIO, ALARMTONE }

	/** sent as its ordinal in the param PtzCmd */
	public enum PTZ_CMD {
		PTZ_TURN_TO_UP, PTZ_TURN_TO_DOWN, PTZ_TURN_TO_LEFT, PTZ_TURN_TO_RIGHT, PTZ_TURN_TO_ENLARGE,
		PTZ_TURN_TO_NARROW, PTZ_TURN_RESET, PTZ_TURN_AUTO_H, PTZ_TURN_AUTO_V, PTZ_TURN_SCAN_STOP,
		PTZ_FLIP_H, PTZ_FLIP_V, PTZ_SET_PREST, PTZ_CALL_PREST, ORIGIN_SEND
	}

	/** The first letter of an event name, counted from 'a'. */
	public enum RECORD_TYPE {
		EVENT_RECORD, SCHEDULE_RECORD, MANUAL_RECORD;
		/**
		 * Out-of-range values give null rather than throwing; for an event name starting with "b",
		 * 'b' - 'a' = 1 gives SCHEDULE_RECORD.
		 */
		public static RECORD_TYPE getValue(int v) { return v >= 0 && v < values().length ? values()[v] : null; }
	}

	/** The second letter of an event name, counted from 'a'. */
	public enum ALARM_TYPE {
		VIDEO_MOTION, AUDIO_MOTION;
		public static ALARM_TYPE getValue(int v) { return v >= 0 && v < values().length ? values()[v] : null; }
	}

	private final int kind;
	private SspType type;
	/**
	 * Insertion order is the wire order; adding a name again replaces its value but keeps its
	 * first position.
	 */
	private final Map<String, byte[]> params = new LinkedHashMap<String, byte[]>();
	/** local only: the reply awaited and when the request went out */
	private int ackCommand;
	private long sendTime;

	public SSPPackage(int kind) {
		this.kind = kind;
	}

	/** Parses header and body; a reply's ack command is the command it carries. */
	public SSPPackage(byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap(data);
		if (bb.getShort() != MAGIC)
			throw new IllegalArgumentException("not an SSP package");
		kind = bb.getInt();
		int t = bb.getShort();
		// Wire code 1 is VIDEO, 2 AUDIO and 3 ALARMTONE; 0, a negative code or any larger code
		// gives null.
		type = t > 0 && t <= SspType.values().length ? SspType.values()[t - 1] : null;
		int count = bb.getShort();
		// The body length is skipped; the param count alone drives the loop.
		bb.getInt();
		for (int i = 0; i < count; i++) {
			// The length byte is read unsigned, so names run up to 255 bytes; a repeated name
			// keeps its last value.
			byte[] name = new byte[bb.get() & 0xff];
			bb.get(name);
			byte[] value = new byte[bb.getInt()];
			bb.get(value);
			params.put(new String(name, StandardCharsets.US_ASCII), value);
		}
		// A package without SubCommand gets ack 0 rather than -1.
		ackCommand = Math.max(getTransmitCmdCode(), 0);
	}

	/** The body length, read from the last field of a header. */
	public static int getContentLength(byte[] header) {
		// Reads bytes 10 to 13, so the header must hold at least 14 bytes.
		return ByteBuffer.wrap(header, HEAD_SIZE - 4, 4).getInt();
	}

	public ByteBuffer getByteBuffer() {
		int len = 0;
		for (Map.Entry<String, byte[]> e : params.entrySet())
			len += 5 + e.getKey().length() + e.getValue().length;
		ByteBuffer bb = ByteBuffer.allocate(HEAD_SIZE + len);
		// Names must be ASCII and at most 255 characters, since String.length() stands in for the
		// byte count and the cast keeps a single byte.
		bb.putShort(MAGIC).putInt(kind).putShort((short) (type == null ? 0 : type.ordinal() + 1))
				.putShort((short) params.size()).putInt(len);
		for (Map.Entry<String, byte[]> e : params.entrySet()) {
			bb.put((byte) e.getKey().length()).put(e.getKey().getBytes(StandardCharsets.US_ASCII));
			bb.putInt(e.getValue().length).put(e.getValue());
		}
		// flip() sets position 0 and the limit to the written size, ready for a channel or stream
		// write.
		bb.flip();
		return bb;
	}

	public int getKind() { return kind; }

	// ---- params ----
	public void addParam(String name, byte[] value) { params.put(name, value); }
	/**
	 * A null value is stored as the text "null", through String.valueOf.
	 */
	public void addParam(String name, String value) { params.put(name, String.valueOf(value).getBytes(StandardCharsets.UTF_8)); }
	/**
	 * Numbers travel as decimal text, so 15 becomes the bytes of "15".
	 */
	public void addParam(String name, int value) { addParam(name, String.valueOf(value)); }
	public void setSspParam(SspKey key, String value) { addParam(key.key, value); }
	public void setSspParam(SspKey key, int value) { addParam(key.key, value); }

	public byte[] getParam(String name) { return params.get(name); }

	public String getString(String name) {
		byte[] v = params.get(name);
		return v == null ? null : new String(v, StandardCharsets.UTF_8);
	}

	/** -1 when the param is missing or not a number */
	public int getIntegerParam(String name) {
		try {
			// Surrounding whitespace is trimmed; a missing param throws NullPointerException and a
			// non-number NumberFormatException, both ending in -1, so a stored -1 reads the same
			// as a missing param.
			return Integer.parseInt(getString(name).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public int getSspIntParam(SspKey key) { return getIntegerParam(key.key); }
	public int getResult() { return getIntegerParam("Ret"); }

	// ---- commands ----
	public void setTransmitCmd(TransmitCommand cmd) { setSspParam(SspKey.SUB_COMAND, cmd.CODE); }

	/** The ack form: the reply awaited, timed from now. */
	public void setTransmitCmd(TransmitCommand cmd, TransmitCommand ack) {
		setTransmitCmd(cmd);
		setAckCommand(ack.CODE);
		setSendTime();
	}

	/** wait: the device is asked to answer (param Wait, as the humiture request sends it). */
	public void setTransmitCmd(TransmitCommand cmd, boolean wait) {
		setTransmitCmd(cmd);
		if (wait)
			addParam("Wait", "1");
	}

	/** -1 when the package carries no transmit command */
	public int getTransmitCmdCode() { return getSspIntParam(SspKey.SUB_COMAND); }
	public int getReqCommand() { return getTransmitCmdCode(); }
	public int getAckCommand() { return ackCommand; }
	public void setAckCommand(int ack) { ackCommand = ack; }
	public long getSendTime() { return sendTime; }
	public void setSendTime() { sendTime = System.currentTimeMillis(); }
	public SspType getSspType() { return type; }
	public void setSspType(SspType t) { type = t; }
	/**
	 * PTZ_TURN_TO_LEFT, for example, goes as "2".
	 */
	public void setPtzCommand(PTZ_CMD cmd) { addParam("PtzCmd", cmd.ordinal()); }

	// ---- builders: one switch each, "1" on, "0" off ----
	private void flag(String name, boolean on) { addParam(name, on ? 1 : 0); }
	/**
	 * Stream is always set alongside Video, even when turning video off.
	 */
	public void enableVideo(boolean on, int stream) { flag("Video", on); addParam("Stream", stream); }
	public void enableAudio(boolean on) { flag("Audio", on); }
	public void enableVideoRecord(boolean on) { flag("Record", on); }
	public void muteAlarm(boolean on) { flag("Alarm", on); }
	public void muteOneKeySecurity(boolean on) { flag("AllSafety", on); }
	public void muteVideoRecordCyclic(boolean on) { flag("LoopVideo", on); }
	public void muteMotionDectecionPOE(boolean on) { flag("Motion", on); }
	public void muteNoiseDectecionPOE(boolean on) { flag("Noise", on); }
	public void muteNightVision(boolean on) { flag("Night", on); }
	public void muteWDR(boolean on) { flag("WDR", on); }
	public void muteMirrorMode(boolean on) { flag("Mirror", on); }
	public void muteLED(boolean on) { flag("LED", on); }
	public void muteStatusLight(boolean on) { flag("StatusLight", on); }
	public void muteMotionDectecion(boolean on) { flag("MotionDetection", on); }
	public void muteNoiseDectecion(boolean on) { flag("NoiseDetection", on); }
	public void muteVideoRecord(boolean on) { flag("RecordAudio", on); }
	public void setVideoRecordDuration(int secs) { addParam("RecordDuration", secs); }
	public void setTimeSanpInterval(int secs) { addParam("SnapInterval", secs); }
	public void setTimeZone(int tz) { addParam("TimeZone", tz); }
	public void setRequestEvents(String date) { setSspParam(SspKey.DATE, date); }
	public void setOperationalFile(String file) { addParam("File", file); }
	public void muteFileLock(String file, boolean lock) { setOperationalFile(file); flag("Lock", lock); }

	// ---- data ----
	public void putAudioData(byte[] data) { setSspType(SspType.AUDIO); addParam("Data", data); }

	/** A file sent or a piece of one received: Data, with FileLength (0 after the first piece) */
	public void putAlarmEventData(byte[] data) { addParam("Data", data); addParam("FileLength", data.length); }
	public byte[] getAlarmEventData() { return getParam("Data"); }
	/**
	 * A missing or non-numeric FileLength counts as 0.
	 */
	public int getAlarmEventLength() { return Math.max(getIntegerParam("FileLength"), 0); }
	public int getEventDataSize() { byte[] d = getParam("Data"); return d == null ? 0 : d.length; }

	@Override
	public String toString() {
		// Only param names are shown, not their values.
		return "SSPPackage kind=" + kind + " type=" + type + " params=" + params.keySet();
	}
}
