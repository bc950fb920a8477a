/*
 * Stand-in for a network camera (not the maker's firmware): a small server on loopback that
 * speaks the SSP packets of com.zaldefen.ulife.media.SSPPackage. It checks the login, answers
 * heartbeats and the commands of the player and settings screens (each settings command sets its
 * own setting, see KEYS; device-info reads answer them all; uploaded alarm sounds are kept; it can
 * be told to refuse a command or leave it unanswered), records the pan/tilt commands it gets, and
 * while video is on streams H.264 it encodes itself with org.jcodec: moving colour bars on the
 * HD stream (640x480), a moving checkerboard on the SD stream (320x240), 10 frames a second.
 * It holds a few recorded events for each of the last three days (short H.264 clips in MP4 it
 * makes itself, named as EventListActivity reads them), answers the month and day queries from
 * them, sends a download in pieces, and applies lock, delete and format to what it holds.
 * While audio is on it sends AAC (ADTS, mono, a tone it ships: 16 kHz for POE and iBaby serials,
 * 8 kHz for the others), a frame per AUDIO packet; it takes a talk-back file (3001: RetAudio 1, or
 * Busy when told to refuse 3001; then 3000) and reports its size, toggles the siren (3003,
 * RetYELP: the state before), reads and sets the alarm (100, 101: answered with Alarm On or Off),
 * and reports temperature and humidity it computes from the time of day, now (3202) and hourly
 * over the last day (3200, gzip HisData).
 * Told to refuse 2001, it refuses the login.
 *
 * Start: Camera.start(port, id) or java standin.Camera [port [id]] (port 5552, user admin/admin).
 */
package standin;

import com.zaldefen.ulife.media.SSPPackage;
import com.zaldefen.ulife.media.SSPPackage.SspType;
import com.zaldefen.ulife.media.TransmitCommand;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public class Camera {
	public static final int PORT = 5552, FPS = 10, LOOP = 20;
	public static final String USER = "admin", PASSWORD = "admin";
	static final int KIND_LOGIN = 2001, KIND_HEARTBEAT = 5, KIND_MEDIA = 8;
	/** encoded loops of LOOP frames (a key frame every 10): [0] HD, [1] SD, as the stream numbers */
	private static final byte[][][] loops = new byte[2][][];

	public final String id;
	public final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** pan/tilt commands received, by name, in order */
	public final List<String> ptz = Collections.synchronizedList(new ArrayList<String>());
	public volatile boolean recording, yelping;
	/** talk-back files received (3000), in order */
	public final List<byte[]> talks = Collections.synchronizedList(new ArrayList<byte[]>());
	/** what each settings command sets, by its code (the device-info read answers them all) */
	static final Map<Integer, String> KEYS = new java.util.HashMap<Integer, String>();
	static {
		String[] k = { "101 Alarm", "3005 Alarmtone", "4002 RecordAudio", "4004 MotionDetection", "4006 NoiseDetection",
				"4008 StatusLight", "4010 LED", "4012 SnapInterval", "4014 TimeZone", "4055 AllSafety", "4057 LoopVideo",
				"4059 RecordDuration", "4063 WDR", "4065 Mirror", "4069 Date Time", "4085 Noise", "4087 Motion", "4089 Night" };
		for (String e : k)
			KEYS.put(Integer.valueOf(e.substring(0, e.indexOf(' '))), e.substring(e.indexOf(' ') + 1));
	}
	/** command codes answered with Ret 0 (and not applied), and command codes not answered at all */
	public final java.util.Set<Integer> refuse = Collections.synchronizedSet(new java.util.HashSet<Integer>()),
			silent = Collections.synchronizedSet(new java.util.HashSet<Integer>());
	/** alarm sounds uploaded (4051, then 4053), in order */
	public final List<byte[]> sounds = Collections.synchronizedList(new ArrayList<byte[]>());
	/** recorded events: name (yyyyMMddHHmmss, lock flag, record type, alarm type, 4-digit seconds, .mp4) */
	public final Map<String, byte[]> events = Collections.synchronizedMap(new java.util.TreeMap<String, byte[]>());
	private final ServerSocket server;

	Camera(int port, String id) throws IOException {
		this.id = id;
		String[] defaults = { "AllSafety", "0", "LoopVideo", "1", "WDR", "0", "Noise", "0", "Motion", "1",
				"Night", "0", "Alarmtone", "1", "RecordDuration", "30", "Mirror", "0", "LED", "0",
				"StatusLight", "1", "MotionDetection", "1", "NoiseDetection", "0", "RecordAudio", "1",
				"SnapInterval", "0", "TimeZone", "8", "Alarm", "0" };
		for (int i = 0; i < defaults.length; i += 2)
			settings.put(defaults[i], defaults[i + 1]);
		java.util.Calendar c = java.util.Calendar.getInstance();
		for (int d = 0; d < 3; d++, c.add(java.util.Calendar.DATE, -1)) {
			String day = String.format("%tY%<tm%<td", c);
			events.put(day + "0800000aa0002.mp4", null);
			events.put(day + "1230000ab0002.mp4", null);
			events.put(day + "1845000ca0002.mp4", null);
		}
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
	}

	private static final Map<Integer, Camera> running = new java.util.HashMap<Integer, Camera>();

	/** Starts a camera with this device id on 127.0.0.1:port (or gives the one running there). */
	public static synchronized Camera start(int port, String id) throws IOException {
		Camera old = running.get(port);
		if (old != null && !old.server.isClosed())
			return old;
		// A camera of another Robolectric sandbox (they share the system properties) gives way.
		Object other = System.getProperties().get(Camera.class.getName() + port);
		if (other instanceof ServerSocket)
			((ServerSocket) other).close();
		Camera made = null;
		for (int i = 0; made == null; i++) {
			try {
				made = new Camera(port, id);
			} catch (java.net.BindException e) { // a closed socket with a thread in accept lets go a moment later
				if (i == 40)
					throw e;
				java.util.concurrent.locks.LockSupport.parkNanos(50000000);
			}
		}
		final Camera c = made;
		running.put(port, c);
		System.getProperties().put(Camera.class.getName() + port, c.server);
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!c.server.isClosed()) {
					try {
						final Socket s = c.server.accept();
						new Thread(new Runnable() { public void run() { c.new Session(s).run(); } }, "camera-session").start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "camera");
		t.setDaemon(true);
		t.start();
		return c;
	}

	/** the open client connections */
	public final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

	/** The camera goes away: no new connections, and the open ones are cut. */
	public void stop() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket s : clients)
				s.close();
		}
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, args.length > 1 ? args[1] : null);
		System.out.println("camera on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
		Thread.currentThread().join();
	}

	/** The picture of frame n: colour bars moving right (HD) or a checkerboard moving down (SD). */
	public static int rgb(boolean hd, int n, int x, int y) {
		n %= LOOP;
		if (hd) {
			int bar = ((x + n * 32) / 80) % 8; // LOOP * 32 = one full turn of 640 px
			return ((bar & 1) != 0 ? 0xff0000 : 0) | ((bar & 2) != 0 ? 0xff00 : 0) | ((bar & 4) != 0 ? 0xff : 0);
		}
		return (((x / 32) + ((y + n * 16 % 64) / 32)) & 1) == 0 ? 0xffffff : 0x202020;
	}

	static synchronized byte[][] loop(int stream) {
		if (loops[stream] == null) {
			boolean hd = stream == 0;
			int w = hd ? 640 : 320, h = hd ? 480 : 240;
			H264Encoder enc = H264Encoder.createH264Encoder();
			enc.setKeyInterval(10);
			byte[][] frames = new byte[LOOP][];
			Picture rgb = Picture.create(w, h, ColorSpace.RGB), yuv = Picture.create(w, h, ColorSpace.YUV420J);
			ByteBuffer out = ByteBuffer.allocate(w * h * 3);
			for (int n = 0; n < LOOP; n++) {
				byte[] p = rgb.getPlaneData(0);
				for (int y = 0, i = 0; y < h; y++)
					for (int x = 0; x < w; x++) {
						int c = rgb(hd, n, x, y);
						p[i++] = (byte) ((c >> 16) - 128);
						p[i++] = (byte) ((c >> 8 & 0xff) - 128);
						p[i++] = (byte) ((c & 0xff) - 128);
					}
				ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
				out.clear();
				EncodedFrame f = enc.encodeFrame(yuv, out);
				ByteBuffer d = f.getData();
				frames[n] = new byte[d.remaining()];
				d.get(frames[n]);
			}
			loops[stream] = frames;
		}
		return loops[stream];
	}

	private static byte[] clip;

	/** The clip every event holds: the SD loop (2 s) in an MP4. */
	static synchronized byte[] clip() throws IOException {
		if (clip == null) {
			java.io.File f = java.io.File.createTempFile("event", ".mp4");
			com.zaldefen.ulife.media.JcodecVideoDecoder mux = new com.zaldefen.ulife.media.JcodecVideoDecoder();
			mux.initRecord(f.getPath(), FPS);
			for (byte[] frame : loop(1))
				mux.writeVideo(frame);
			mux.uninitRecord();
			clip = java.nio.file.Files.readAllBytes(f.toPath());
			f.delete();
		}
		return clip;
	}

	/** The event's name with the lock flag (char 14) set, or null when there is no such event. */
	String lock(String name, boolean lock) {
		synchronized (events) {
			if (name == null || !events.containsKey(name))
				return null;
			String locked = name.substring(0, 14) + (lock ? '1' : '0') + name.substring(15);
			events.put(locked, events.remove(name));
			return locked;
		}
	}

	/** The length of the ADTS frame at off (from its header). */
	static int len(byte[] aac, int off) {
		return (aac[off + 3] & 3) << 11 | (aac[off + 4] & 0xff) << 3 | (aac[off + 5] & 0xff) >> 5;
	}

	/** Temperature (℃) and humidity (%) at a time: a day's swing, warmest at 15:00, rounded to 0.1. */
	public static float[] reading(long ms) {
		double day = 2 * Math.PI * (ms % 86400000) / 86400000;
		return new float[] { Math.round(220 + 80 * Math.sin(day - 0.75 * Math.PI)) / 10f,
				Math.round(500 + 200 * Math.cos(day)) / 10f };
	}

	/** The last day's readings, hourly, as the history reply carries them: gzip of (int sp, int count,
	 * then int time (s), float temperature, float humidity x100 per record), little-endian. */
	static byte[] history(long now) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(8 + 24 * 12).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(3600).putInt(24);
		now -= now % 3600000;
		for (int i = 23; i >= 0; i--) {
			float[] r = reading(now - i * 3600000L);
			b.putInt((int) ((now - i * 3600000L) / 1000)).putFloat(r[0]).putFloat(r[1]);
		}
		java.io.ByteArrayOutputStream gz = new java.io.ByteArrayOutputStream();
		try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(gz)) {
			out.write(b.array());
		}
		return gz.toByteArray();
	}

	/** One client connection. */
	class Session implements Runnable {
		final Socket socket;
		OutputStream out;
		boolean loggedIn;
		final List<SSPPackage> early = new ArrayList<SSPPackage>();
		volatile Thread video, download, audio;
		String serial;

		Session(Socket s) {
			socket = s;
			clients.add(s);
		}

		public void run() {
			try {
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] head = new byte[SSPPackage.HEAD_SIZE];
					in.readFully(head);
					byte[] whole = new byte[head.length + SSPPackage.getContentLength(head)];
					System.arraycopy(head, 0, whole, 0, head.length);
					in.readFully(whole, head.length, whole.length - head.length);
					SSPPackage p = new SSPPackage(whole);
					if (p.getKind() == KIND_LOGIN) {
						serial = String.valueOf(p.getString("DeviceSerial"));
						loggedIn = USER.equals(p.getString("UserName")) && PASSWORD.equals(p.getString("Password"))
								&& (id == null || id.equals(serial)) && !refuse.contains(KIND_LOGIN);
						SSPPackage r = new SSPPackage(KIND_LOGIN);
						r.addParam("Ret", loggedIn ? 1 : 0);
						send(r);
						if (!loggedIn)
							break;
						for (SSPPackage e : early)
							handle(e);
					} else if (!loggedIn) {
						early.add(p); // sent ahead of the login: handled after it
					} else {
						handle(p);
					}
				}
			} catch (IOException e) {
				// client gone
			} finally {
				video = null;
				download = null;
				audio = null;
				clients.remove(socket);
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		synchronized void send(SSPPackage p) throws IOException {
			ByteBuffer b = p.getByteBuffer();
			out.write(b.array(), 0, b.limit());
			out.flush();
		}

		void handle(SSPPackage p) throws IOException {
			if (p.getKind() == KIND_HEARTBEAT) {
				send(new SSPPackage(KIND_HEARTBEAT));
			} else if (p.getKind() == KIND_MEDIA) {
				if (p.getString("Video") != null)
					video(p.getIntegerParam("Video") == 1, p.getIntegerParam("Stream"));
				if (p.getString("Audio") != null) {
					audio(p.getIntegerParam("Audio") == 1);
					SSPPackage r = new SSPPackage(KIND_MEDIA);
					r.addParam("RetAudio", "1");
					send(r);
				}
			} else if (p.getString("PtzCmd") != null) {
				ptz.add(SSPPackage.PTZ_CMD.values()[p.getIntegerParam("PtzCmd")].name());
			} else {
				command(p);
			}
		}

		void command(SSPPackage p) throws IOException {
			TransmitCommand cmd = TransmitCommand.parse(p.getTransmitCmdCode());
			if (silent.contains(cmd.CODE))
				return;
			if (KEYS.containsKey(cmd.CODE) && !refuse.contains(cmd.CODE))
				for (String k : KEYS.get(cmd.CODE).split(" "))
					if (p.getString(k) != null)
						settings.put(k, p.getString(k));
			if (cmd == TransmitCommand.COMMAND_PARAM_ALARM_GET_STATE || cmd == TransmitCommand.COMMAND_PARAM_ALARM_SET_STATE) {
				SSPPackage r = new SSPPackage(p.getKind()); // the alarm's state, under the request's code
				r.setTransmitCmd(cmd);
				r.addParam("Alarm", "1".equals(settings.get("Alarm")) ? "On" : "Off");
				send(r);
				return;
			}
			TransmitCommand[] all = TransmitCommand.values();
			TransmitCommand ack = cmd.ordinal() + 1 < all.length ? all[cmd.ordinal() + 1] : null;
			if (cmd == TransmitCommand.CMD_UNKNOWN || ack == null || !ack.name().endsWith("ACK"))
				return;
			SSPPackage r = new SSPPackage(p.getKind());
			r.setTransmitCmd(ack);
			r.addParam("Ret", refuse.contains(cmd.CODE) ? 0 : 1);
			if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_START_INTERCOM_REQ)
				r.addParam("RetAudio", refuse.contains(cmd.CODE) ? "Busy" : "1");
			switch (refuse.contains(cmd.CODE) ? TransmitCommand.CMD_UNKNOWN : cmd) {
			case COMMAND_PARAM_TRANSMIT_UPLOAD_DATA__REQ:
				if (p.getParam("Data") != null)
					sounds.add(p.getParam("Data"));
				break;
			case COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_REQ:
				synchronized (settings) {
					for (Map.Entry<String, String> e : settings.entrySet())
						r.addParam(e.getKey(), e.getValue());
				}
				break;
			case COMMAND_PARAM_TRANSMIT_VIDEO_RECORD_REQ:
				recording = p.getIntegerParam("Record") == 1;
				r.addParam("Duration", settings.get("RecordDuration"));
				break;
			case COMMAND_PARAM_TRANSMIT_AUDIO_STATE_REQ:
				r.addParam("Ret", 0);
				break;
			case COMMAND_PARAM_CUR_TEMP_HIM_REQ:
				float[] now = reading(System.currentTimeMillis());
				r.addParam("TaRHValue", "1@" + now[0] + "@" + now[1]);
				break;
			case COMMAND_PARAM_HIS_TEMP_HIM_REQ:
				r.addParam("HisData", history(System.currentTimeMillis()));
				break;
			case COMMAND_PARAM_TRANSMIT_PLAY_YELP:
				r.addParam("RetYELP", yelping ? "YELPING" : "STOPPED");
				yelping = !yelping;
				break;
			case COMMAND_PARAM_TRANSMIT_INTERCOM_DATA:
				byte[] talk = p.getParam("Data");
				talks.add(talk);
				r.addParam("FileLength", talk.length);
				System.out.println("camera: talk-back file of " + talk.length + " bytes");
				break;
			case COMMAND_PARAM_TRANSMIT_MONTH_EVENT_REQ:
			case COMMAND_PARAM_TRANSMIT_DAY_EVENT_REQ:
				String date = String.valueOf(p.getString("Date")), list = "", month = "";
				Map<String, Integer> days = new java.util.TreeMap<String, Integer>();
				synchronized (events) {
					for (String name : events.keySet())
						if (name.startsWith(date)) {
							list += name + "|";
							Integer n = days.get(name.substring(0, 8));
							days.put(name.substring(0, 8), n == null ? 1 : n + 1);
						}
				}
				for (Map.Entry<String, Integer> e : days.entrySet())
					month += e.getKey() + e.getValue() + "|";
				if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_MONTH_EVENT_REQ) {
					r.addParam("Month", month);
				} else if (list.isEmpty()) {
					r.addParam("Ret", 0);
					r.addParam("ErrorInfo", "Invalid Date");
				} else {
					r.addParam("Day", list);
				}
				break;
			case COMMAND_PARAM_TRANSMIT_MEDIA_LOCK_REQ:
				r.addParam("Ret", lock(p.getString("File"), p.getIntegerParam("Lock") == 1) != null ? 1 : 0);
				break;
			case COMMAND_PARAM_TRANSMIT_MEDIA_DELETE_REQ:
				synchronized (events) {
					r.addParam("Ret", events.containsKey(p.getString("File")) ? 1 : 0);
					events.remove(p.getString("File"));
				}
				break;
			case COMMAND_PARAM_TRANSMIT_MEDIA_FMT_REQ:
				events.clear();
				break;
			case COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_REQ:
				if (!events.containsKey(p.getString("File"))) {
					r.addParam("Ret", 0);
					r.addParam("ErrorInfo", "File not exist");
					break;
				}
				send(r);
				download(clip(), ack);
				return;
			case COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_STOP_REQ:
				download = null;
				break;
			default:
				break;
			}
			send(r);
		}

		/** Sends the file in pieces of 16 KB: Data, with FileLength on the first piece only. */
		void download(final byte[] file, final TransmitCommand ack) {
			final Thread t = new Thread(new Runnable() {
				public void run() {
					for (int off = 0; off < file.length && download == Thread.currentThread(); off += 16384) {
						SSPPackage piece = new SSPPackage(10);
						piece.setTransmitCmd(ack);
						piece.addParam("Data", java.util.Arrays.copyOfRange(file, off, Math.min(file.length, off + 16384)));
						piece.addParam("FileLength", off == 0 ? file.length : 0);
						try {
							send(piece);
							Thread.sleep(20);
						} catch (Exception e) {
							return;
						}
					}
				}
			}, "camera-download");
			download = t;
			t.start();
		}

		/** Starts or stops the audio: the shipped tone, one ADTS frame per AUDIO packet, in real time. */
		void audio(boolean on) {
			audio = null;
			if (!on)
				return;
			final boolean wide = serial.startsWith("7") || serial.startsWith("id") || serial.startsWith("56251")
					|| serial.startsWith("53203888");
			final Thread t = new Thread(new Runnable() {
				public void run() {
					int rate = wide ? 16000 : 8000;
					byte[] aac;
					try {
						aac = Camera.class.getResourceAsStream(wide ? "tone16k.aac" : "tone8k.aac").readAllBytes();
					} catch (IOException e) {
						return;
					}
					long start = System.currentTimeMillis();
					for (int n = 0, off = 0; audio == Thread.currentThread(); n++, off = (off + len(aac, off)) % aac.length) {
						ByteBuffer media = ByteBuffer.allocate(28 + len(aac, off));
						media.putInt(1).putInt(0).putInt(len(aac, off)).putInt(rate).putInt(n * 1024000 / rate).putInt(0)
								.putInt(0).put(aac, off, len(aac, off));
						SSPPackage p = new SSPPackage(KIND_MEDIA);
						p.setSspType(SspType.AUDIO);
						p.addParam("Data", media.array());
						try {
							send(p);
							long due = start + (n + 1) * 1024000L / rate - System.currentTimeMillis();
							if (due > 0)
								Thread.sleep(due);
						} catch (Exception e) {
							return;
						}
					}
				}
			}, "camera-audio");
			audio = t;
			t.start();
		}

		/** Starts (or switches) the stream; off stops it. */
		void video(boolean on, final int stream) {
			video = null;
			if (!on)
				return;
			final Thread t = new Thread(new Runnable() {
				public void run() {
					byte[][] frames = loop(stream == 0 ? 0 : 1);
					int w = stream == 0 ? 640 : 320, h = stream == 0 ? 480 : 240;
					long start = System.currentTimeMillis();
					for (int n = 0; video == Thread.currentThread(); n++) {
						byte[] f = frames[n % LOOP];
						ByteBuffer media = ByteBuffer.allocate(28 + f.length);
						media.putInt(n % 10 == 0 ? 1 : 0).putInt(0).putInt(f.length).putInt(FPS)
								.putInt(n * 1000 / FPS).putInt(w << 16 | h).putInt(0).put(f);
						SSPPackage p = new SSPPackage(KIND_MEDIA);
						p.setSspType(SspType.VIDEO);
						p.addParam("Data", media.array());
						try {
							send(p);
							long due = start + (n + 1) * 1000L / FPS - System.currentTimeMillis();
							if (due > 0)
								Thread.sleep(due);
						} catch (Exception e) {
							return;
						}
					}
				}
			}, "camera-video");
			video = t;
			t.start();
		}
	}
}
