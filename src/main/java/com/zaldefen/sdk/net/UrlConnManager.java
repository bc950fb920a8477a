/*
 * Signs and queues requests for the shared thread pool: submit adds a random key with its MD5
 * check value and, when the bean asks, the session id, then runs the HTTP task with the default
 * timeouts.
 */
package com.zaldefen.sdk.net;

import com.zaldefen.sdk.json.RespDataParser;

/**
 * The HttpURLConnection manager GosApi uses. A UrlBean carries no key pair, so it is signed here
 * (key, md5key) and, if it needs one, given the session id ("validate").
 */
public class UrlConnManager extends HttpManagerBase {

	private static UrlConnManager instance;

	protected UrlConnManager() {
	}

	public static synchronized UrlConnManager getInstance() {
		// Created lazily on first use; the synchronized method makes every caller get the same
		// instance.
		if (null == instance) {
			instance = new UrlConnManager();
		}
		return instance;
	}

	@Override
	public void get(NetBean bean, HttpCallback ltn, RespDataParser parser) {
		submit(bean, false, ltn, parser);
	}

	@Override
	public void post(NetBean bean, HttpCallback ltn, RespDataParser parser) {
		submit(bean, true, ltn, parser);
	}

	private void submit(NetBean bean, boolean post, HttpCallback ltn, RespDataParser parser) {
		// A null bean is dropped without any callback.
		if (null == bean) {
			return;
		}
		// Only a bean without a key is signed, so a bean sent again keeps its first key and check
		// value.
		if (bean.getValue(NetBean.FIELD_KEY) == null) {
			String k = Utils.obtain7BitsKey();
			bean.add(NetBean.FIELD_KEY, k);
			bean.add(NetBean.FIELD_MD5, Utils.md5Encode(k + NetBean.CODE_PFIX));
		}
		if (bean.needSessionId) {
			bean.add("validate", sessionInfo);
		}
		threadPool.submit(HttpTaskFactory.create(bean, post, ltn, parser,
				(int) HttpManager.getDefaultRequestTimeout(), (int) HttpManager.getDefaultAckTimeout()));
	}
}
