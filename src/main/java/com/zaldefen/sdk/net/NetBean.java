/*
 * Holds request parameters as two parallel lists of keys and values, aligned by index, and renders
 * them as key=value pairs joined by ampersands. Keys may repeat, and lookup or removal by key acts
 * on the first match. The url, two request codes, session flag and MD5 listener are carried
 * alongside the parameters.
 */
package com.zaldefen.sdk.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NetBean {
	/** 多语言 **/
	public static final String LANG_CN = "zh-cn";
	public static final String LANG_EN = "en";
	
	/**
	 * Parameter names as sent; constant names differ from their values, for example _new_pwd sends
	 * "password".
	 */
	public static final String _uname = "username";
	public static final String _upwd = "userpass";
	public static final String _mail = "email";
	public static final String _nickname = "nickname";
	public static final String _new_pwd = "password";
	public static final String _old_pwd = "olduserpass";
	
	public static final String _dev_id = "hid";
	public static final String _dev_name = "name";
	public static final String _dev_remark = "remark";
	public static final String _dev_remark2 = "remark2";
	
	public static final String _records_needed = "end";
	public static final String _record_start = "start";
	
	public static final String _dev_gps = "gps";
	
	public static final String _lang = "userlanguage";
	
	public static final String _push_token = "token";
	public static final String _app_type = "apptype";
	public static final String _platform = "client";
	
	public static final String _checksum = "checkcode";

	public static final String FIELD_KEY = "key";
	public static final String FIELD_MD5 = "md5key";

	public static final String AND = "&";
	public static final String CODE_PFIX = "YOUR_CODE_PREFIX";

	public String url;
	protected OnMd5KeyPairsObtain md5Ltn;
	public int requestCode1;
	public int requestCode2;
	/**
	 * Index i in mKeys and mValues is one parameter, so every add and remove must touch both
	 * lists.
	 */
	protected List mKeys = new ArrayList<String>();
	protected List mValues = new ArrayList<String>();

	
	public boolean needSessionId = true;

	public NetBean(String url) {
		this(url, -1, -1, null);
	}

	public NetBean(String url, int reqCode1) {
		this(url, reqCode1, -1, null);
	}

	public NetBean(String url, int reqCode1, int reqCode2) {
		this(url, reqCode1, reqCode2, null);
	}

	public NetBean(String url, int reqCode1, int reqCode2,
			OnMd5KeyPairsObtain md5Ltn) {
		this.url = url;
		this.md5Ltn = md5Ltn;
		requestCode1 = reqCode1;
		requestCode2 = reqCode2;
	}

	private int getLocation(String key) {
		if (mKeys.contains(key)) {
			return mKeys.indexOf(key);
		}

		return -1;
	}

	public void add(String key, int value) {
		mKeys.add(key);
		mValues.add(String.valueOf(value));
	}

	public void add(String key, long value) {
		mKeys.add(key);
		mValues.add(String.valueOf(value));
	}

	/**
	 * A null or empty key or value is dropped silently, while the numeric overloads always add.
	 */
	public void add(String key, String value) {
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			mKeys.add(key);
			mValues.add(value);
		}
	}

	/**
	 * Copies through add(String, String), so source entries with empty values are skipped.
	 */
	public void addAll(HttpBean netBean) {
		for (int i = 0; i < netBean.size(); i++) {
			add(netBean.getKey(i), netBean.getValue(i));
		}
	}

	/**
	 * Values are inserted as given, without URL encoding; keys a, b with values 1, 2 give a=1&b=2,
	 * and an empty bean gives an empty string.
	 */
	public String build() {
		StringBuilder sb = new StringBuilder();
		int cnt = getCount();

		for (int i = 0; i < cnt; i++) {
			sb.append(String.format("%s=%s", mKeys.get(i), mValues.get(i)));
			if ((i + 1) < cnt) {
				sb.append(AND);
			}
		}

		return sb.toString();
	}

	public void clear() {
		mKeys.clear();
		mValues.clear();
	}

	public byte[] getBytes() {
		String content = build();

		// Encodes with the platform default charset.
		return content.getBytes();
	}

	public int getCount() {
		return mKeys.size();
	}

	/**
	 * An out-of-range index gives an empty string here but null from getValue.
	 */
	public String getKey(int idx) {
		if (idx >= 0 && idx < mKeys.size()) {
			return (String) mKeys.get(idx);
		}

		return "";
	}

	public String getValue(int idx) {
		if (idx >= 0 && idx < mKeys.size()) {
			return (String) mValues.get(idx);
		}

		return null;
	}

	public String getValue(String key) {
		int idx = getLocation(key);
		if (idx >= 0 && idx < mKeys.size()) {
			return (String) mValues.get(idx);
		}

		return null;
	}

	/**
	 * Only the upper bound is checked; a negative index reaches the list and throws
	 * IndexOutOfBoundsException.
	 */
	public void remove(int idx) {
		if (idx < mKeys.size()) {
			mKeys.remove(idx);
			mValues.remove(idx);
		}
	}

	/**
	 * Only the first entry with this key is removed; later duplicates remain.
	 */
	public void remove(String key) {
		int idx = mKeys.indexOf(key);
		if (idx >= 0) {
			mKeys.remove(idx);
			mValues.remove(idx);
		}
	}

	public int size() {
		return mKeys.size();
	}

	public interface OnMd5KeyPairsObtain {
		/** 当成功生成 **/
		void onObtain(String keys, String md5Keys);
	}
}
