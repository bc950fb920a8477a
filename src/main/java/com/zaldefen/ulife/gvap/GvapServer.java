/*
 * Keeps one TCP connection to a GVAP server and the requests made over it. Callers add packages
 * with sendPackage; the driving thread opens the channel, flushes the queue with checkSendList,
 * sends heartbeats, expires requests and reads frames. Requests that wait for a reply move to
 * pending when written and leave it on their response, a timeout or a broken connection; each
 * outcome becomes a GvapEvent raised outside the lock, so listeners may call back in.
 */
package com.zaldefen.ulife.gvap;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One TCP connection to a GVAP server, driven by GVAPService's thread: open, send queue, heartbeat,
 * request timeouts and frame reading; results go to the listeners as GvapEvents. Requests that do
 * not carry a "cseq" param get a number there; the response echoes it.
 */
public class GvapServer {
	/** Replaces every host name when set (tests and the launcher point it at 127.0.0.1). */
	private static final String HOST_PROPERTY = "ulife.server.host";
	private static final int CONNECT_TIMEOUT_MS = 10000;

	public final String mSvrTag;
	private final String[] hosts;
	private final int port;
	private final AppData appData;
	private SocketChannel channel;
	private volatile boolean running;
	/**
	 * Both timeouts are in seconds; cseq is the last number given out, so the first request gets
	 * "1".
	 */
	private int requestTimeout = 15, hbExpire = 30, cseq;
	private long lastSend;
	/**
	 * Holds bytes read but not yet decoded between calls; it doubles whenever a single frame fills
	 * it.
	 */
	private ByteBuffer readBuf = ByteBuffer.allocate(8192);
	/** [package, queued time]; queue is not yet sent, pending waits for its response */
	private final List<Object[]> queue = new ArrayList<Object[]>(), pending = new ArrayList<Object[]>();
	private final List<GvapEvent.GvapEventListener> listeners = new CopyOnWriteArrayList<GvapEvent.GvapEventListener>();

	public GvapServer(String[] hosts, int port, String tag, AppData appData) {
		this.hosts = hosts;
		this.port = port;
		this.mSvrTag = tag;
		this.appData = appData;
	}

	public void addGvapEventListener(GvapEvent.GvapEventListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeGvapEventListener(GvapEvent.GvapEventListener l) {
		listeners.remove(l);
	}

	public void removeGvapEventListenerAll() {
		listeners.clear();
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setRequest_timeout(int seconds) {
		this.requestTimeout = seconds;
	}

	public void setHbEXpire(int seconds) {
		this.hbExpire = seconds;
	}

	public synchronized boolean isConnect() {
		return channel != null && channel.isConnected();
	}

	/**
	 * Connects to the first host that answers and registers on the selector for reading; the
	 * connecting itself holds no lock, so sendPackage does not wait for it.
	 */
	public boolean open(Selector selector) {
		if (!running) {
			return false;
		}
		String override = System.getProperty(HOST_PROPERTY);
		GvapAction failure = GvapAction.CONNECT_FAILED;
		for (String host : hosts) {
			SocketChannel ch = null;
			try {
				ch = SocketChannel.open();
				// With the host property set, every attempt goes to that one address, once per
				// entry in hosts. The connect blocks up to 10 s, then the channel turns
				// non-blocking for the selector, with this object attached to its key.
				ch.socket().connect(new InetSocketAddress(override != null ? override : host, port), CONNECT_TIMEOUT_MS);
				ch.configureBlocking(false);
				ch.register(selector, SelectionKey.OP_READ, this);
				synchronized (this) {
					channel = ch;
					lastSend = System.currentTimeMillis();
					readBuf.clear();
				}
				dbg.i(mSvrTag, "connected to " + host);
				raise(GvapAction.NETWORK_SUCCESS, null, null);
				return true;
			} catch (IOException e) {
				// Once any host times out the result stays CONNECT_TIMEOUT; otherwise it is
				// CONNECT_FAILED, also when hosts is empty.
				failure = e instanceof SocketTimeoutException ? GvapAction.CONNECT_TIMEOUT : failure;
				dbg.e(mSvrTag, host + ": " + e);
				try {
					ch.close();
				} catch (Exception e2) {
				}
			}
		}
		// Every queued request is failed and removed, so nothing waits for a later connection;
		// pending is left as it is.
		for (Object[] q : take(queue)) {
			raise(failure, (GvapPackage) q[0], null);
		}
		return false;
	}

	/** Closes the connection; waiting requests are dropped. */
	public synchronized void close() {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
			}
			channel = null;
		}
		// Pending requests are dropped without any event; requests still in queue stay for the
		// next connection.
		take(pending);
	}

	/** Queues the package; with wait it is kept for its response or timeout. */
	public boolean sendPackage(GvapPackage pkg, boolean wait) {
		if (pkg == null) {
			return false;
		}
		synchronized (this) {
			// A caller-set cseq is kept, so the caller must keep it unique for the response to
			// match.
			if (pkg.getParam("cseq") == null) {
				pkg.addParam("cseq", String.valueOf(++cseq));
			}
			queue.add(new Object[] { pkg, System.currentTimeMillis(), wait });
		}
		return true;
	}

	/** Sends the queue in order; what a broken connection leaves waits for the next one. */
	public void checkSendList() throws IOException {
		for (Object[] q; (q = poll()) != null;) {
			// Added to pending before the write, so if the write fails reset reports this request
			// with CONNECTION_RESET.
			if ((Boolean) q[2]) {
				synchronized (this) {
					pending.add(q);
				}
			}
			write(((GvapPackage) q[0]).encode());
		}
	}

	public void checkHearBeat() throws IOException {
		// Sends a bare CRLF, which decode skips, only after hbExpire seconds without any write,
		// e.g. 30 s with the default.
		if (System.currentTimeMillis() - lastSend >= hbExpire * 1000L) {
			write("\r\n".getBytes());
		}
	}

	public void checkTimeout() {
		long now = System.currentTimeMillis();
		List<Object[]> late = new ArrayList<Object[]>();
		synchronized (this) {
			for (List<Object[]> l : new List[] { queue, pending }) {
				for (Iterator<Object[]> it = l.iterator(); it.hasNext();) {
					Object[] q = it.next();
					// Age counts from queueing, not sending; with the default 15 s a request still
					// unanswered after 15001 ms times out.
					if (now - (Long) q[1] > requestTimeout * 1000L) {
						it.remove();
						late.add(q);
					}
				}
			}
		}
		for (Object[] q : late) {
			raise(GvapAction.OPERATION_TIMEOUT, (GvapPackage) q[0], null);
		}
	}

	/** Reads what the channel has and hands on every whole frame. */
	public void receiveGvapFrame(SocketChannel ch) throws IOException {
		int n;
		try {
			synchronized (this) {
				if (ch != channel) {
					return; // closed by close() meanwhile
				}
				n = ch.read(readBuf);
			}
		} catch (IOException e) {
			reset();
			throw e;
		}
		if (n < 0) {
			reset();
			return;
		}
		readBuf.flip();
		GvapPackage pkg;
		// Several frames from one read are all handed on; a partial one stays for the next read.
		while ((pkg = GvapPackage.decode(readBuf)) != null) {
			onFrame(pkg);
		}
		readBuf.compact();
		// compact leaves no room only when an undecoded frame fills the buffer, so 8192 bytes
		// become 16384, keeping the bytes read.
		if (!readBuf.hasRemaining()) {
			readBuf.flip();
			readBuf = ByteBuffer.allocate(readBuf.capacity() * 2).put(readBuf);
		}
	}

	private void onFrame(GvapPackage pkg) {
		// Status 0 marks a request or push from the server, raised with no request.
		if (pkg.getStatusCode() == 0) {
			raise(GvapAction.SERVER_REQUEST, null, pkg);
			return;
		}
		GvapPackage request = null;
		synchronized (this) {
			for (Iterator<Object[]> it = pending.iterator(); it.hasNext() && request == null;) {
				GvapPackage p = (GvapPackage) it.next()[0];
				// Matched on command and cseq; String.valueOf turns a missing cseq into "null", so
				// two packages without one also match.
				if (p.getCommandId() == pkg.getCommandId() && String.valueOf(p.getParam("cseq")).equals(String.valueOf(pkg.getParam("cseq")))) {
					it.remove();
					request = p;
				}
			}
		}
		// Any 2xx code counts as success, e.g. 200 or 204; a response that matches nothing is
		// still raised, with a null request.
		raise(pkg.getStatusCode() / 100 == 2 ? GvapAction.OPERATION_SUCCESS : GvapAction.OPERATION_FAILED, request, pkg);
	}

	private void write(byte[] data) throws IOException {
		SocketChannel ch = channel;
		if (ch == null) {
			throw new IOException(mSvrTag + ": not connected");
		}
		try {
			for (ByteBuffer bb = ByteBuffer.wrap(data); bb.hasRemaining();) {
				ch.write(bb);
			}
		} catch (IOException e) {
			reset();
			throw e;
		}
		lastSend = System.currentTimeMillis();
	}

	/** The connection broke: every waiting request (or, with none, the listeners once) learns it. */
	private void reset() {
		dbg.e(mSvrTag, "connection reset");
		List<Object[]> lost;
		synchronized (this) {
			lost = take(pending);
			close();
		}
		// With nothing pending the listeners still learn of the reset once, with no command.
		if (lost.isEmpty()) {
			raise(GvapAction.CONNECTION_RESET, null, null);
		}
		for (Object[] q : lost) {
			raise(GvapAction.CONNECTION_RESET, (GvapPackage) q[0], null);
		}
	}

	private synchronized Object[] poll() {
		return queue.isEmpty() ? null : queue.remove(0);
	}

	private synchronized List<Object[]> take(List<Object[]> l) {
		List<Object[]> r = new ArrayList<Object[]>(l);
		l.clear();
		return r;
	}

	private void raise(GvapAction action, GvapPackage request, GvapPackage response) {
		GvapEvent ev = new GvapEvent(action);
		GvapPackage p = request != null ? request : response;
		if (p != null) {
			ev.setCommandID(p.getCommandId());
		}
		ev.setRequest(request);
		ev.attach(response);
		for (GvapEvent.GvapEventListener l : listeners) {
			try {
				// A throwing listener is logged and skipped, so the others and the connection
				// thread go on.
				l.onGvapEvent(ev);
			} catch (Exception e) {
				dbg.e(mSvrTag, "listener: " + e);
			}
		}
	}
}
