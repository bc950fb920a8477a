/*
 * Stand-in for the cloud that the app talks to (not the maker's server): one small program that
 * keeps accounts, devices, bindings and shares in memory. The GVAP user and registration servers,
 * the HTTP API and the update files are served from this data by the classes beside it, on this
 * machine; the system property ulife.server.host points the app at it.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class Cloud {
	/** The setting that replaces every cloud host name the app knows with this machine's. */
	public static final String HOST_PROPERTY = "ulife.server.host";

	public static class Account {
		public final String name;
		public String password;
		public String email;

		Account(String name, String password, String email) {
			this.name = name;
			this.password = password;
			this.email = email;
		}
	}

	public static class Device {
		public final String id;
		public String name;
		public String owner;
		/** host:port of the camera (its stand-in) */
		public String address;
		public boolean online = true;
		/** user name -> permission level, for the users it is shared with */
		public final Map<String, Integer> sharedWith = new LinkedHashMap<String, Integer>();

		Device(String id, String name, String address) {
			this.id = id;
			this.name = name;
			this.address = address;
		}
	}

	/**
	 * Starts every stand-in of stubs/ on this machine with one shared cloud, and points the app at
	 * it (the start command and the tests call this).
	 */
	public static synchronized Cloud startAll() throws Exception {
		System.setProperty(HOST_PROPERTY, "127.0.0.1");
		if (instance == null) {
			instance = new Cloud();
			CloudHttp.start(instance);
			GvapCloudServer.start(instance);
			UpdateFiles.start();
			Camera.start(Camera.PORT, null);
			CameraLan.add(CAMERA_ID, "Camera");
			instance.addDevice(CAMERA_ID, "Camera", "127.0.0.1:" + Camera.PORT);
		}
		return instance;
	}

	private static Cloud instance;

	/** The camera stand-in's id, as the cloud knows it before anyone binds it. */
	public static final String CAMERA_ID = "7000000000000001";

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	/**
	 * What cameras set up by QR code report: user + "/" + checksum -> device id -> binding state
	 * (0 waiting, 1 bound and waiting for the server, 2 done), until the app deletes the entries.
	 */
	public final Map<String, Map<String, Integer>> bindingStates = new LinkedHashMap<String, Map<String, Integer>>();

	public synchronized boolean register(String name, String password, String email) {
		if (name == null || name.isEmpty() || accounts.containsKey(name))
			return false;
		accounts.put(name, new Account(name, password, email));
		return true;
	}

	public synchronized Account login(String name, String password) {
		Account a = accounts.get(name);
		return a != null && a.password.equals(password) ? a : null;
	}

	public synchronized Device addDevice(String id, String name, String address) {
		Device d = devices.get(id);
		if (d == null)
			devices.put(id, d = new Device(id, name, address));
		return d;
	}

	/** Binds a device to a user; false when it is unknown or bound to another user. */
	public synchronized boolean bind(String user, String id) {
		Device d = devices.get(id);
		if (d == null || !accounts.containsKey(user) || (d.owner != null && !d.owner.equals(user)))
			return false;
		d.owner = user;
		return true;
	}

	public synchronized boolean unbind(String user, String id) {
		Device d = devices.get(id);
		if (d == null || !user.equals(d.owner))
			return false;
		d.owner = null;
		d.sharedWith.clear();
		return true;
	}

	public synchronized void reportBinding(String user, String checksum, String id, int state) {
		String k = user + "/" + checksum;
		if (!bindingStates.containsKey(k))
			bindingStates.put(k, new LinkedHashMap<String, Integer>());
		bindingStates.get(k).put(id, state);
	}
}
