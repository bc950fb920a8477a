/*
 * Stand-in for the cameras' answer to a LAN search (not the maker's firmware): on 127.0.0.1, UDP
 * port LocalService.SEARCH_PORT, it answers every 1088-byte DeviceLocalInfo record flagged
 * SEARCH with one record per camera added here (its id as serial number, its name, 127.0.0.1 as
 * its address, where the camera of Camera.java listens), sent back to where the search came from.
 */
package standin;

import com.zaldefen.ulife.data.DeviceLocalInfo;
import com.zaldefen.ulife.gvap.LocalService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CameraLan implements Runnable {
	private final DatagramSocket socket;
	/** id -> name */
	private final Map<String, String> cameras;

	private CameraLan(Map<String, String> cameras) throws IOException {
		this.cameras = cameras;
		socket = new DatagramSocket(LocalService.SEARCH_PORT, InetAddress.getLoopbackAddress());
	}

	/**
	 * Lets a camera with this id and name answer searches. The answering socket starts once per
	 * process; its list is kept in the system properties, which each Robolectric sandbox shares.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void add(String id, String name) throws IOException {
		Map<String, String> m = (Map<String, String>) System.getProperties().get(CameraLan.class.getName());
		if (m == null) {
			m = Collections.synchronizedMap(new LinkedHashMap<String, String>());
			new Thread(new CameraLan(m), "camera-lan").start();
			System.getProperties().put(CameraLan.class.getName(), m);
		}
		m.put(id, name);
	}

	public void run() {
		byte[] buf = new byte[4096];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				if (p.getLength() < 1088 || !"SEARCH".equals(new DeviceLocalInfo(ByteBuffer.wrap(buf, 0, p.getLength())).getPacketFlag()))
					continue;
				synchronized (cameras) {
					for (Map.Entry<String, String> c : cameras.entrySet()) {
						DeviceLocalInfo r = new DeviceLocalInfo();
						r.setPacketFlag("ANSWER");
						r.setCamSerial(c.getKey());
						r.setDeviceName(c.getValue());
						r.setDeviceIP("127.0.0.1");
						byte[] b = r.toByteBuffer().array();
						socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
					}
				}
			} catch (Exception e) {
				// a bad packet: wait for the next
			}
		}
	}
}
