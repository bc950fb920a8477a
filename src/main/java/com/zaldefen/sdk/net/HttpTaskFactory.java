/*
 * Wraps one HTTP exchange in a Runnable that does nothing until run, so the caller picks the
 * thread: the bean's params become a GET query or a form-encoded POST body, the reply body is read
 * whole as UTF-8 and parsed, and a callback reports the outcome.
 */
package com.zaldefen.sdk.net;

import com.zaldefen.sdk.json.RespDataParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Builds the task that sends one bean and hands the parsed reply to the callback: a timeout goes
 * to onConnectionTimeout, any other failure (also a reply that is not HTTP 200 or not JSON) to
 * onResponseError.
 */
public class HttpTaskFactory {

	public static Runnable forceGet(HttpBean bean, HttpCallback ltn, RespDataParser parser) {
		return create(bean, false, ltn, parser, (int) HttpManager.getDefaultRequestTimeout(),
				(int) HttpManager.getDefaultAckTimeout());
	}

	public static Runnable forcePost(HttpBean bean, HttpCallback ltn, RespDataParser parser) {
		return forcePost(bean, ltn, parser, (int) HttpManager.getDefaultRequestTimeout(),
				(int) HttpManager.getDefaultAckTimeout());
	}

	public static Runnable forcePost(HttpBean bean, HttpCallback ltn, RespDataParser parser,
			int reqTimeOutMs, int ackTimeOutMs) {
		return create(bean, true, ltn, parser, reqTimeOutMs, ackTimeOutMs);
	}

	static Runnable create(final NetBean bean, final boolean post, final HttpCallback ltn,
			final RespDataParser parser, final int reqTimeOutMs, final int ackTimeOutMs) {
		return new Runnable() {
			@Override
			public void run() {
				// Read before the try so the timeout and error callbacks can echo the caller's
				// request codes as well.
				int reqCode1 = bean.requestCode1, reqCode2 = bean.requestCode2;
				try {
					String query = bean.build();
					// POST keeps the URL bare and sends the query as the body; GET appends it,
					// e.g. query a=1 gives url?a=1, while an empty query leaves the URL unchanged.
					URL url = new URL(post || query.isEmpty() ? bean.url : bean.url + "?" + query);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// The connect timeout bounds opening the socket and the read timeout each wait
					// for data; either one expiring throws SocketTimeoutException and reaches
					// onConnectionTimeout.
					conn.setConnectTimeout(reqTimeOutMs);
					conn.setReadTimeout(ackTimeOutMs);
					if (post) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(bean.getBytes());
						out.close();
					}
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK)
						throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;)
						body.write(buf, 0, n);
					in.close();
					conn.disconnect();
					// With no parser the callback still gets onResponseDone, with a null parser.
					if (parser != null)
						parser.parse(body.toString("UTF-8"));
					if (ltn != null)
						ltn.onResponseDone(parser, code, reqCode1, reqCode2);
				} catch (SocketTimeoutException e) {
					if (ltn != null)
						ltn.onConnectionTimeout(reqCode1, reqCode2);
				} catch (Exception e) {
					if (ltn != null)
						ltn.onResponseError(e, -1, reqCode1, reqCode2);
				}
			}
		};
	}
}
