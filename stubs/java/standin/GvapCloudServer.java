/*
 * Stand-in for the cloud's GVAP user server (port 5590) and registration server (port 5560), not
 * the maker's server: both ports on loopback serve the same commands from the Cloud store, with
 * the frames of com.zaldefen.ulife.gvap.GvapPackage. A login holds for its connection. Shares
 * offered with SHARE_DEVS wait for the receiver's REPLY_SHARE; a logged-in receiver gets a
 * NOTIFY_SHARE push (at his next login when away), and the owner a NOTIFY_DEVBOUND push when BIND
 * binds a device to him. alarm() reports a camera's alarm with a NOTIFY_ALARM push.
 */
package standin;

import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapPackage;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GvapCloudServer implements Closeable {
	public static final int USER_PORT = 5590, REG_PORT = 5560;
	private final Cloud cloud;
	private final List<ServerSocket> listeners = new CopyOnWriteArrayList<ServerSocket>();
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private final List<Thread> acceptors = new CopyOnWriteArrayList<Thread>();
	/** offered shares not yet answered: receiver + " " + device id -> level */
	private final Map<String, Integer> offers = new ConcurrentHashMap<String, Integer>();

	private GvapCloudServer(Cloud cloud) {
		this.cloud = cloud;
	}

	/**
	 * Starts both servers on 127.0.0.1 for this store, in place of the ones started before in this
	 * JVM (kept in the system properties, which every Robolectric sandbox shares).
	 */
	public static synchronized GvapCloudServer start(Cloud cloud) throws IOException {
		Object old = System.getProperties().get(GvapCloudServer.class.getName());
		if (old instanceof Closeable) {
			((Closeable) old).close();
		}
		GvapCloudServer s = new GvapCloudServer(cloud);
		System.getProperties().put(GvapCloudServer.class.getName(), s);
		s.listen(USER_PORT);
		s.listen(REG_PORT);
		return s;
	}

	/** A camera bound itself to user (Wi-Fi set-up): the user's connections get NOTIFY_DEVBOUND. */
	public static void devBound(String user, String id) {
		Object s = System.getProperties().get(GvapCloudServer.class.getName());
		if (s instanceof GvapCloudServer) {
			GvapPackage p = new GvapPackage(GvapCommand.CMD_NOTIFY_DEVBOUND);
			p.addParam("device-id", id);
			p.addParam("random", String.valueOf(new Random().nextInt(1000000)));
			((GvapCloudServer) s).push(user, p);
		}
	}

	public static void main(String[] args) throws Exception {
		start(new Cloud());
		Thread.currentThread().join();
	}

	public void close() throws IOException {
		for (ServerSocket ss : listeners) {
			ss.close();
		}
		for (Thread t : acceptors) {
			try {
				t.join(2000); // the port is free once accept has returned
			} catch (InterruptedException e) {
			}
		}
		for (Conn c : conns) {
			c.socket.close();
		}
	}

	private void listen(int port) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		listeners.add(ss);
		acceptors.add(daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						Conn c = new Conn(ss.accept());
						conns.add(c);
						daemon(c);
					}
				} catch (IOException e) {
				}
			}
		}));
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "gvap-standin");
		t.setDaemon(true);
		t.start();
		return t;
	}

	class Conn implements Runnable {
		final Socket socket;
		String user;

		Conn(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(GvapPackage p) throws IOException {
			socket.getOutputStream().write(p.encode());
		}

		public void run() {
			try {
				InputStream in = socket.getInputStream();
				ByteBuffer buf = ByteBuffer.allocate(65536);
				for (int n; (n = in.read(buf.array(), buf.position(), buf.remaining())) > 0;) {
					buf.position(buf.position() + n).flip();
					for (GvapPackage req; (req = GvapPackage.decode(buf)) != null;) {
						send(handle(req, this));
					}
					buf.compact();
				}
			} catch (Exception e) {
			} finally {
				conns.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Sends the push to every connection logged in as the user. */
	private void push(String user, GvapPackage p) {
		for (Conn c : conns) {
			if (user.equals(c.user)) {
				try {
					c.send(p);
				} catch (IOException e) {
				}
			}
		}
	}

	private GvapPackage handle(GvapPackage req, Conn c) {
		GvapCommand cmd = req.getCommandId();
		GvapPackage r = new GvapPackage(cmd);
		for (String seq : req.getParams("cseq")) {
			r.addParam("cseq", seq);
		}
		String name = req.getParam("username"), pwd = req.getParam("password");
		String did = req.getParam(req.getParam("hid") != null ? "hid" : "did");
		synchronized (cloud) {
			Cloud.Account acc = name == null || pwd == null ? null : cloud.login(name, pwd);
			Cloud.Device dev = did == null ? null : cloud.devices.get(did);
			switch (cmd) {
			case CMD_REGISTER:
				if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) {
					return status(r, false, 400, "User name and password are needed");
				}
				return status(r, cloud.register(name, pwd, req.getParam("email")), 409, "User name already exists");
			case CMD_LOGIN:
				c.user = acc == null ? null : name;
				for (String k : acc == null ? new String[0] : offers.keySet().toArray(new String[0])) {
					Cloud.Device d = cloud.devices.get(k.substring(k.indexOf(' ') + 1));
					if (k.startsWith(name + " ") && d != null) {
						push(name, notifyShare(d, offers.get(k))); // offers made while he was away
					}
				}
				return status(r, acc != null, 401, "Wrong user name or password");
			case CMD_CHANGE_PASSWORD:
				if (req.getParam("password_new") == null || req.getParam("password_new").isEmpty()) {
					return status(r, false, 400, "A new password is needed");
				}
				if (acc != null) {
					acc.password = req.getParam("password_new");
				}
				return status(r, acc != null, 401, "Wrong user name or password");
			case CMD_BIND:
				if (acc == null || !cloud.bind(name, did)) {
					return status(r, false, acc == null ? 401 : 403, "Bind failed");
				}
				GvapPackage p = new GvapPackage(GvapCommand.CMD_NOTIFY_DEVBOUND);
				p.addParam("device-id", did);
				p.addParam("random", String.valueOf(new Random().nextInt(1000000)));
				push(name, p);
				return status(r, true, 0, null);
			case CMD_UNBIND:
				return status(r, acc != null && cloud.unbind(name, did), 403, "Unbind failed");
			case CMD_UPDATE_DEVINFO:
				boolean own = acc != null && dev != null && name.equals(dev.owner);
				if (own) {
					dev.name = req.getParam("name");
				}
				return status(r, own, 407, "Update failed");
			default:
			}
			String user = c.user;
			if (user == null) {
				return status(r, false, 403, "Login first");
			}
			StringBuilder xml = new StringBuilder();
			switch (cmd) {
			case CMD_GET_DEVLIST:
				for (Cloud.Device d : cloud.devices.values()) {
					if (user.equals(d.owner)) {
						xml.append(device(d, true, false, null));
					}
				}
				break;
			case CMD_GET_SHARED_DEVS:
				for (Cloud.Device d : cloud.devices.values()) {
					if (d.owner != null && d.sharedWith.containsKey(user)) {
						xml.append(device(d, true, true, user));
					}
				}
				break;
			case CMD_GET_DEVSTATUS:
			case CMD_GET_DEVINFO:
				for (String id : req.getParams("device-id")) {
					Cloud.Device d = cloud.devices.get(id);
					if (d != null && d.owner != null && (user.equals(d.owner) || d.sharedWith.containsKey(user)
							|| offers.containsKey(user + " " + id))) {
						boolean info = cmd == GvapCommand.CMD_GET_DEVINFO;
						xml.append(device(d, info, !info, user.equals(d.owner) ? null : user));
					}
				}
				break;
			case CMD_GET_SHARED_USERS:
				if (dev == null) {
					dev = cloud.devices.get(req.getParam("device-id"));
				}
				if (dev == null || !user.equals(dev.owner)) {
					return status(r, false, 403, "Not owner");
				}
				xml.append("<device id=\"").append(esc(dev.id)).append("\">");
				for (Map.Entry<String, Integer> e : dev.sharedWith.entrySet()) {
					xml.append("<user name=\"").append(esc(e.getKey())).append("\" level=\"").append(e.getValue()).append("\"/>");
				}
				r.setContent("<shared>" + xml.append("</device></shared>"));
				return status(r, true, 0, null);
			case CMD_SHARE_DEVS:
				String to = req.getParam("user");
				int level = Integer.parseInt(req.getParam("level"));
				if (dev == null || !user.equals(dev.owner)) {
					return status(r, false, 403, "Not owner");
				}
				if (level == 0) {
					dev.sharedWith.remove(to);
					offers.remove(to + " " + did);
					return status(r, true, 0, null);
				}
				if (!cloud.accounts.containsKey(to) || to.equals(user)) {
					return status(r, false, 404, "Invalid");
				}
				offers.put(to + " " + did, level);
				push(to, notifyShare(dev, level));
				return status(r, true, 0, null);
			case CMD_REPLY_SHARE:
				Integer offered = offers.remove(user + " " + did);
				if (offered != null && dev != null && "1".equals(req.getParam("acpt"))) {
					dev.sharedWith.put(user, offered);
				}
				return status(r, offered != null, 404, "No such share");
			default:
				return status(r, false, 501, "Not Implemented");
			}
			r.setContent("<devices>" + xml + "</devices>");
			return status(r, true, 0, null);
		}
	}

	private static GvapPackage notifyShare(Cloud.Device d, int level) {
		GvapPackage p = new GvapPackage(GvapCommand.CMD_NOTIFY_SHARE);
		p.addParam("did", d.id);
		p.addParam("from", d.owner);
		p.addParam("level", String.valueOf(level));
		return p;
	}

	/**
	 * A camera's alarm, now or at the given time (in seconds), pushed as NOTIFY_ALARM to its owner
	 * and the users it is shared with, where logged in; for the server started last in this JVM.
	 */
	public static void alarm(String did, String msg) {
		alarm(did, msg, System.currentTimeMillis() / 1000);
	}

	public static void alarm(String did, String msg, long time) {
		GvapCloudServer s = (GvapCloudServer) System.getProperties().get(GvapCloudServer.class.getName());
		GvapPackage p = new GvapPackage(GvapCommand.CMD_NOTIFY_ALARM);
		synchronized (s.cloud) {
			Cloud.Device d = s.cloud.devices.get(did);
			p.addParam("did", did);
			p.addParam("name", d.name);
			p.addParam("msg", msg);
			p.addParam("time", String.valueOf(time));
			s.push(d.owner, p);
			for (String u : d.sharedWith.keySet()) {
				s.push(u, p);
			}
		}
	}

	/** A device entry: with info its name (and for a shared one, from whom and at which level), with state its status and address. */
	private String device(Cloud.Device d, boolean info, boolean state, String sharedTo) {
		StringBuilder sb = new StringBuilder("<device id=\"").append(esc(d.id)).append('"');
		if (info) {
			sb.append(" name=\"").append(esc(d.name)).append('"');
			Integer level = sharedTo == null ? null : d.sharedWith.containsKey(sharedTo) ? d.sharedWith.get(sharedTo) : offers.get(sharedTo + " " + d.id);
			if (level != null) {
				sb.append(" from=\"").append(esc(d.owner)).append("\" level=\"").append(level).append('"');
			}
		}
		if (state) {
			sb.append(" status=\"").append(d.online ? 2 : 1).append("\" url=\"").append(esc(d.address)).append('"');
		}
		return sb.append("/>").toString();
	}

	private static GvapPackage status(GvapPackage r, boolean ok, int code, String description) {
		r.setStatus(ok ? 200 : code, ok ? "OK" : description);
		return r;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
