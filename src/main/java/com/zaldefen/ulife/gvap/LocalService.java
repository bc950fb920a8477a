/*
 * Keeps one broadcast-enabled UDP socket for LAN device discovery: init() opens it and starts a
 * receiver thread that runs run(), search() sends the query from it, and release() closes it,
 * which also ends the receiver loop.
 */
package com.zaldefen.ulife.gvap;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.data.DeviceList;
import com.zaldefen.ulife.data.DeviceLocalInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * LAN discovery: search() sends a 1088-byte DeviceLocalInfo record flagged "SEARCH" by UDP to
 * port SEARCH_PORT (broadcast, or the host in ulife.server.host when set); every camera answers
 * with its own record, which goes into the local list.
 */
public class LocalService implements Runnable {
	public static final int SEARCH_PORT = 5551;
	private static final int RECORD_SIZE = 1088;
	private DatagramSocket socket;
	private DeviceList list;

	public synchronized boolean init(DeviceList list) {
		try {
			this.list = list;
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			new Thread(this, "local-search").start();
			return true;
		} catch (Exception e) {
			dbg.e("local init: " + e);
			return false;
		}
	}

	public synchronized boolean isInit() {
		return socket != null;
	}

	public synchronized void release() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	public synchronized void search() {
		try {
			DeviceLocalInfo query = new DeviceLocalInfo();
			query.setPacketFlag("SEARCH");
			String host = System.getProperty("ulife.server.host");
			InetAddress to = InetAddress.getByName(host != null ? host : "255.255.255.255");
			// Before init() or after release() the socket is null, so the send fails and is only
			// logged; the array from toByteBuffer() must hold at least 1088 bytes.
			socket.send(new DatagramPacket(query.toByteBuffer().array(), RECORD_SIZE, to, SEARCH_PORT));
		} catch (Exception e) {
			dbg.e("search: " + e);
		}
	}

	public void run() {
		// The field is read once, so the loop keeps the socket it started with and stops once that
		// socket is closed.
		DatagramSocket s = socket;
		byte[] buf = new byte[4096];
		while (!s.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				// Datagrams shorter than one record are dropped; longer ones are passed whole, up
				// to the 4096-byte buffer.
				if (p.getLength() >= RECORD_SIZE) {
					list.onReceivedMessage(new DeviceLocalInfo(ByteBuffer.wrap(buf, 0, p.getLength())), p.getSocketAddress());
				}
			} catch (Exception e) {
				dbg.d("local receive: " + e);
			}
		}
	}
}
