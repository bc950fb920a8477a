/*
 * Stand-in for the update server of the app (not the maker's server): serves the version list
 * that com.zaldefen.sdk.update.VersionChecker reads (a JSON array of appname, appversion, appurl,
 * appmd5, appsize, appdescription) and the APK it names, honouring Range requests. Loopback only;
 * the host in its URLs is the setting ulife.server.host (Cloud.HOST_PROPERTY).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateFiles {
	/** The released version; null: nothing released (an empty list). */
	public static volatile String version = "9.9.9";
	/** The APK file, and whether the server has it (false: the list names a file that is missing). */
	public static volatile boolean apkOnServer = true;
	public static volatile byte[] apk = "stand-in apk file\n".repeat(8000).getBytes();
	/** The sum the list gives; null: the real MD5 of {@link #apk}. */
	public static volatile String md5;

	private static HttpServer server;

	/** Starts the server once; returns the URL of the version list. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", UpdateFiles::serve);
			server.start();
		}
		return base() + "apk_check_version.json";
	}

	static String base() {
		return "http://" + System.getProperty(Cloud.HOST_PROPERTY, "127.0.0.1") + ":"
				+ server.getAddress().getPort() + "/";
	}

	public static String md5(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	static void serve(HttpExchange x) throws IOException {
		String v = version, path = x.getRequestURI().getPath();
		byte[] file = apk, body = new byte[0];
		int code = 404, from = 0;
		try {
			if (path.equals("/apk_check_version.json")) {
				code = 200;
				body = (v == null ? "[]" : "[{\"appname\":\"ulife\",\"appversion\":\"" + v + "\",\"appurl\":\""
						+ base() + "ulife-" + v + ".apk\",\"appmd5\":\"" + (md5 != null ? md5 : md5(file))
						+ "\",\"appsize\":" + file.length + ",\"appdescription\":\"stand-in release\"}]").getBytes("UTF-8");
			} else if (apkOnServer && path.equals("/ulife-" + v + ".apk")) {
				int to = file.length - 1;
				code = 200;
				Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
				if (m.matches()) {
					code = 206;
					from = m.group(1).isEmpty() ? 0 : Integer.parseInt(m.group(1));
					if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
					x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
				}
				body = new byte[Math.max(0, to - from + 1)];
				System.arraycopy(file, from, body, 0, body.length);
			}
		} catch (Exception e) {
			code = 500;
		}
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = x.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws Exception {
		System.out.println(start());
	}
}
