/*
 * Stand-in for the cloud's HTTP API (not the maker's server): answers the endpoints of GosUrls on
 * loopback, port GosUrls.PORT, from the accounts and devices of a Cloud. Replies are the envelope
 * {"state":..,"error":..,"message":..,"data":{..}} that RespDataParser reads (codes of IJsonState
 * and IJsonError). Every request must be signed as the app signs it: md5key = md5(key + CODE_PFIX).
 * Calls on an account's data need the session id ("validate") that login handed out.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaldefen.sdk.net.GosUrls;
import com.zaldefen.sdk.net.NetBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudHttp implements HttpHandler {
	private static final Set<GosUrls> NEED_SESSION = EnumSet.of(GosUrls.LOGOUT, GosUrls.USER_MODIFY,
			GosUrls.BIND_DEV, GosUrls.UNBIND_DEV, GosUrls.DEV_MODIFY, GosUrls.DEV_PRIVATE_LIST,
			GosUrls.DEV_PRIVATE_GROUP_LIST, GosUrls.DEV_LIST, GosUrls.APNS_OPEN, GosUrls.APNS_CLOSE);

	public final Cloud cloud;
	/** session id -> user name */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** users with push notifications on */
	private final Set<String> apns = new HashSet<String>();

	/**
	 * Serves cloud on 127.0.0.1:GosUrls.PORT. The one server of this JVM is kept in the system
	 * properties, which each Robolectric sandbox shares; a later start hands it the new cloud.
	 */
	public static synchronized CloudHttp start(Cloud cloud) throws IOException {
		CloudHttp c = new CloudHttp(cloud);
		HttpServer server = (HttpServer) System.getProperties().get(CloudHttp.class.getName());
		if (server == null) {
			server = bind();
			server.start();
			System.getProperties().put(CloudHttp.class.getName(), server);
		} else {
			server.removeContext("/");
		}
		server.createContext("/", c);
		return c;
	}

	/** The port may still be held by the connections of a run that just ended (TIME_WAIT). */
	private static HttpServer bind() throws IOException {
		for (int i = 0;; i++) {
			try {
				return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), GosUrls.PORT), 16);
			} catch (BindException e) {
				if (i == 90)
					throw e;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	private CloudHttp(Cloud cloud) {
		this.cloud = cloud;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		InputStream in = ex.getRequestBody();
		String form = new String(in.readAllBytes(), "UTF-8") + "&" + ex.getRequestURI().getRawQuery();
		for (String kv : form.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0 && !p.containsKey(kv.substring(0, i)))
				p.put(kv.substring(0, i), kv.substring(i + 1));
		}
		GosUrls url = null;
		for (GosUrls u : GosUrls.values())
			if (URI.create(u.url()).getPath().equals(ex.getRequestURI().getPath()))
				url = u;
		JSONObject reply;
		try {
			reply = url == null ? fail(2, 203, "no such call") : answer(url, p);
		} catch (IllegalArgumentException e) {
			reply = fail(2, 300, e.getMessage());
		} catch (Exception e) {
			reply = fail(4, 403, e.toString());
		}
		byte[] b = reply.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private JSONObject answer(GosUrls url, Map<String, String> p) throws Exception {
		String key = need(p, NetBean.FIELD_KEY);
		if (!md5(key + NetBean.CODE_PFIX).equals(p.get(NetBean.FIELD_MD5)))
			return fail(2, 200, "md5key invalid");
		if (p.get("userlanguage") == null)
			return fail(2, 201, "userlanguage not set");
		String user = p.get("username");
		synchronized (cloud) {
			String session = p.get("validate"), owner = sessions.get(session);
			if (NEED_SESSION.contains(url) && (owner == null || !owner.equals(need(p, "username"))))
				return fail(2, 203, "session expired, log in again");
			Cloud.Account acc = user == null ? null : cloud.accounts.get(user);
			Cloud.Device dev = p.get("hid") == null ? null : cloud.devices.get(p.get("hid"));
			JSONObject data = new JSONObject();
			switch (url) {
			case REGISTER:
				return cloud.register(user, need(p, "userpass"), need(p, "email")) ? ok(null)
						: fail(2, 303, "user name already exists");
			case LOGIN:
				if (user == null) { // a login again with the session id
					if ((user = owner) == null)
						return fail(2, 203, "session expired, log in again");
				} else if (cloud.login(user, need(p, "userpass")) == null)
					return fail(2, 304, "wrong user name or password");
				sessions.remove(session);
				sessions.put(session = user + "_" + UUID.randomUUID().toString().replace("-", ""), user);
				return ok(data.put("validate", session).put("apns_status", apns.contains(user)));
			case LOGOUT:
				sessions.remove(session);
				return ok(null);
			case FIND_PASSWORD:
				if (acc == null)
					return fail(2, 302, "user " + need(p, "username") + " does not exist");
				if (!acc.email.equalsIgnoreCase(need(p, "email")))
					return fail(2, 305, "the e-mail address is not the one of this account");
				return ok(null).put("message", "the password has been sent to " + acc.email);
			case USER_MODIFY:
				if (p.get("password") != null) {
					if (!acc.password.equals(p.get("olduserpass")))
						return fail(2, 304, "old password wrong");
					acc.password = p.get("password");
				}
				if (p.get("email") != null)
					acc.email = p.get("email");
				return ok(null);
			case BIND_DEV:
				return cloud.bind(user, need(p, "hid")) ? ok(null) : fail(2, 401, "device unknown or bound to another user");
			case UNBIND_DEV:
				return cloud.unbind(user, need(p, "hid")) ? ok(null) : fail(2, 401, "device not bound to this user");
			case DEV_STATE:
				JSONArray states = new JSONArray();
				for (String id : need(p, "hid").split("\\|"))
					if (cloud.devices.containsKey(id))
						states.put(dev(cloud.devices.get(id)));
				return ok(data.put("list", states));
			case DEV_INFO:
				return dev == null ? fail(3, 301, "no such device") : ok(dev(dev));
			case DEV_MODIFY:
				if (dev == null || !user.equals(dev.owner))
					return fail(2, 401, "device not bound to this user");
				if (p.get("name") != null)
					dev.name = p.get("name");
				return ok(null);
			case DEV_PRIVATE_LIST:
			case DEV_PUBLIC_LIST:
			case DEV_LIST:
				String group = url == GosUrls.DEV_LIST ? p.get("group_id") : null;
				List<Cloud.Device> list = new ArrayList<Cloud.Device>();
				for (Cloud.Device d : cloud.devices.values())
					if (url == GosUrls.DEV_PUBLIC_LIST ? d.sharedWith.containsKey("*")
							: group == null ? user.equals(d.owner) : group.equals(d.owner) && d.sharedWith.containsKey(user))
						list.add(d);
				int start = Math.min(list.size(), Integer.parseInt(need(p, "start")));
				JSONArray page = new JSONArray();
				for (Cloud.Device d : list.subList(start, Math.min(list.size(), start + Integer.parseInt(need(p, "end")))))
					page.put(dev(d));
				data.put("record_count", list.size()).put("list", page);
				if (url != GosUrls.DEV_LIST)
					return ok(data);
				data.put("group_id", group == null ? "" : group);
				if (group != null)
					return ok(data.put("group_count", 0));
			case DEV_PRIVATE_GROUP_LIST:
				// the users who share devices with this one, one group each
				Set<String> owners = new HashSet<String>();
				JSONArray groups = new JSONArray();
				for (Cloud.Device d : cloud.devices.values())
					if (d.sharedWith.containsKey(user) && owners.add(d.owner))
						groups.put(new JSONObject().put("group_id", d.owner).put("group_name", d.owner));
				return ok(data.put("group_list", groups).put("group_count", groups.length()));
			case APNS_OPEN:
			case APNS_CLOSE:
				if (url == GosUrls.APNS_OPEN)
					apns.add(user);
				else
					apns.remove(user);
				return ok(null);
			case QUERY_BINDING_DEV:
			case DEL_BINDING_DEV:
				String k = need(p, "username") + "/" + need(p, "checkcode");
				Map<String, Integer> found = url == GosUrls.QUERY_BINDING_DEV ? cloud.bindingStates.get(k)
						: cloud.bindingStates.remove(k);
				if (url == GosUrls.DEL_BINDING_DEV)
					return ok(data.put("status", found == null ? 0 : 1));
				JSONArray bl = new JSONArray();
				if (found != null)
					for (Map.Entry<String, Integer> e : found.entrySet())
						bl.put(new JSONObject().put("hid", e.getKey()).put("status", e.getValue()));
				return ok(data.put("empty", bl.length() == 0 ? 1 : 0).put("list", bl));
			}
		}
		return fail(2, 203, "no such call");
	}

	private static JSONObject dev(Cloud.Device d) throws Exception {
		return new JSONObject().put("hid", d.id).put("name", d.name).put("status", d.online ? 1 : 0);
	}

	private static String need(Map<String, String> p, String k) {
		if (p.get(k) == null)
			throw new IllegalArgumentException("parameter missing: " + k);
		return p.get(k);
	}

	private static JSONObject ok(JSONObject data) throws Exception {
		return new JSONObject().put("state", 1).put("error", 1).put("message", "done").putOpt("data", data);
	}

	private static JSONObject fail(int state, int error, String msg) {
		try {
			return new JSONObject().put("state", state).put("error", error).put("message", msg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
