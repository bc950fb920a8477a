/*
 * Turns two request intents, query and delete of a user's bound devices, into HTTP POSTs and
 * reports each outcome as an ACTION_RESULT broadcast. onHandleIntent chooses the handler by
 * action. Each handler posts the user name, checksum and language with its own request code and
 * parser, and names this service as the callback. Success, timeout and error callbacks all go
 * through buildResult, which tags the broadcast with the request code, sequence number and result
 * state; on success the parsed device list or delete status is added. Unknown actions are ignored
 * and produce no broadcast.
 */
package com.zaldefen.ulife;

import android.app.IntentService;
import android.content.Intent;

import com.zaldefen.sdk.GosApi;
import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.sdk.json.DevBindingStateDelParser;
import com.zaldefen.sdk.json.DevBindingStateParser;
import com.zaldefen.sdk.json.RespDataParser;
import com.zaldefen.sdk.net.GosUrls;
import com.zaldefen.sdk.net.HttpBean;
import com.zaldefen.sdk.net.HttpCallback;
import com.zaldefen.sdk.net.HttpManager;
import com.zaldefen.sdk.net.NetBean.OnMd5KeyPairsObtain;

public class GosIntentService extends IntentService implements HttpCallback,
		OnMd5KeyPairsObtain {

	// request
	public static final String ACTION_QUERY_BINDING_DEV = "com.zaldefen.ibaby.ACTION.query_binding_dev";
	public static final String ACTION_DEL_BINDING_DEV = "com.zaldefen.ibaby.ACTION.delete_binding_dev";

	/**
	 * Both extras are read for either action and sent as the username and checkcode fields.
	 */
	public static final String EXTRA_USER_NAME = "user_name";
	public static final String EXTRA_CHECKSUM = "checksum";

	// result
	public static final String ACTION_RESULT = "com.zaldefen.ibaby.ACTION.result";

	public static final String EXTRA_REQ_CODE = "request_code";
	/**
	 * Carries the seq value that HttpManager hands back to the callback.
	 */
	public static final String EXTRA_REQ_TIME = "request_time";
	public static final String EXTRA_RESULT = "result_code";
	public static final String EXTRA_ERROR = "exception";
	public static final String EXTRA_DEVICE_LIST = "dev_list";
	public static final String EXTRA_STATUS = "status";

	// request code
	public static final int REQ_QUERY_BINDING_DEV = 17;
	public static final int REQ_DEL_BINDING_DEV = 18;
	public static final int REQ_TIMECOUNT = 0;

	/**
	 * Values of EXTRA_RESULT; only RESULT_ERROR also carries EXTRA_ERROR.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_TIMEOUT = 2;
	public static final int RESULT_ERROR = 3;

	public static final int DEL_STATE_OK = 1;
	public static final int DEL_STATE_FAIL = 0;

	public GosIntentService() {
		this(GosIntentService.class.getName());
	}

	public GosIntentService(String name) {
		super(name);

		// set timeout default
		HttpManager.setDefaultTimeout(5 * 1000);
	}

	@Override
	public void onObtain(String user, String pwd) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		dbg.i("what to do: " + intent.getAction());

		if (ACTION_QUERY_BINDING_DEV.equals(intent.getAction())) {
			handleQueryBindingDev(intent.getStringExtra(EXTRA_USER_NAME),
					intent.getStringExtra(EXTRA_CHECKSUM));
		} else if (ACTION_DEL_BINDING_DEV.equals(intent.getAction())) {
			handleDeleteBindingDev(intent.getStringExtra(EXTRA_USER_NAME),
					intent.getStringExtra(EXTRA_CHECKSUM));
		}
	}

	private void handleQueryBindingDev(String user, String checksum) {
		String strURL = GosUrls.QUERY_BINDING_DEV.url();
		dbg.e("jordan=> add: " + strURL);
		HttpBean bean = new HttpBean(strURL, REQ_QUERY_BINDING_DEV,
				REQ_TIMECOUNT, this);

		bean.add("userlanguage",
				GosApi.getLanguage(getApplicationContext()));
		bean.add("username", user);
		bean.add("checkcode", checksum);

		// Results come back through onResponseDone, onConnectionTimeout or onResponseError. The
		// parser given here must match the cast that onResponseDone applies for
		// REQ_QUERY_BINDING_DEV.
		HttpManager.getInstance().post(bean, this, new DevBindingStateParser());
	}

	private void handleDeleteBindingDev(String user, String checksum) {
		String strURL = GosUrls.DEL_BINDING_DEV.url();
		dbg.e("jordan=> del: " + strURL);

		HttpBean bean = new HttpBean(strURL, REQ_DEL_BINDING_DEV,
				REQ_TIMECOUNT, this);

		bean.add("userlanguage",
				GosApi.getLanguage(getApplicationContext()));
		bean.add("username", user);
		bean.add("checkcode", checksum);

		// DevBindingStateDelParser must pair with REQ_DEL_BINDING_DEV for the cast in
		// onResponseDone.
		HttpManager.getInstance().post(bean, this, new DevBindingStateDelParser());
	}

	@Override
	public void onResponseDone(RespDataParser data, int code, int what,
			int seq) {
		// build intent to send self
		Intent intent = buildResult(what, seq, RESULT_OK, null);

		dbg.i("build result: ret_ok", what, seq);

		switch (what) {

			case REQ_QUERY_BINDING_DEV: {
				DevBindingStateParser parser = (DevBindingStateParser) data;
				intent.putParcelableArrayListExtra(EXTRA_DEVICE_LIST, parser.data);
				break;
			}

			case REQ_DEL_BINDING_DEV: {
				DevBindingStateDelParser parser = (DevBindingStateDelParser) data;
				intent.putExtra(EXTRA_STATUS, parser.status);
				break;
			}
		}

		sendBroadcast(intent);
	}

	@Override
	public void onConnectionTimeout(int what, int seq) {
		// callback from http, now send it self
		dbg.i("build result: ret_timeout", what, seq);
		sendBroadcast(buildResult(what, seq, RESULT_TIMEOUT, null));
	}

	@Override
	public void onResponseError(Exception e, int code, int what, int seq) {
		// A null exception still produces an error broadcast, carrying this fixed text.
		String errmsg = "unkown error";
		if (e != null) {
			errmsg = e.toString();
		}
		dbg.i("build result: ret_err", what, seq, errmsg);
		sendBroadcast(buildResult(what, seq, RESULT_ERROR, errmsg));
	}

	/**
	 * Example: a delete that times out with seq 4 gives ACTION_RESULT with request_code 18,
	 * request_time 4, result_code 2 and no exception extra.
	 */
	private Intent buildResult(int what, int seq, int state, String err) {
		Intent result = new Intent(ACTION_RESULT);
		result.putExtra(EXTRA_REQ_CODE, what);
		result.putExtra(EXTRA_REQ_TIME, seq);
		result.putExtra(EXTRA_RESULT, state);
		if (state == RESULT_ERROR) {
			result.putExtra(EXTRA_ERROR, err);
		}
		return result;
	}
}
