/*
 * Wraps a set of server calls for accounts, devices and push notifications behind static methods,
 * and keeps the session, last account, platform, language and push token in static fields mirrored
 * into the private SharedPreferences file PREF_CFG. Each request method asks generateNetBean for a
 * bean, adds form fields (every request carries userlanguage), and posts it through
 * generateHttpManager together with the caller's callback and parser. Both factories pick their
 * class by the same SDK level check, so bean and manager types pair up on a given device. initApi
 * must run first to load the stored values; until then every static string is empty. The update
 * methods write the preference first and change the static field only when the write succeeded.
 */
package com.zaldefen.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.zaldefen.sdk.json.RespDataParser;
import com.zaldefen.sdk.net.GosUrls;
import com.zaldefen.sdk.net.HttpBean;
import com.zaldefen.sdk.net.HttpCallback;
import com.zaldefen.sdk.net.HttpManager;
import com.zaldefen.sdk.net.HttpManagerBase;
import com.zaldefen.sdk.net.NetBean;
import com.zaldefen.sdk.net.UrlBean;
import com.zaldefen.sdk.net.UrlConnManager;
import com.zaldefen.sdk.net.Utils;

import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class GosApi {

	/**
	 * All keys below name string values in the PREF_CFG preferences file.
	 */
	public static final String KEY_PUSH_TOKEN = "token";
	public static final String KEY_SESSION_TOKEN = "validate";
	public static final String KEY_USR_ACC = "usr_last_login";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_PLATFORM = "client_platform";
	public static final String PREF_CFG = "gos_api_cfg";
	/**
	 * Loaded by initApi and handed to the HTTP manager; while it is empty, login always sends full
	 * credentials instead of calling reLogin.
	 */
	private static String sessionInfo = "";
	public static final boolean debug = false;
	
	/**
	 * Sent as the "client" field; initApi falls back to "ulife" when neither the argument nor the
	 * stored value gives one.
	 */
	private static String platform = "";

	/**
	 * After initApi this is "zh-cn" or "en", but resetLanguage can store any non-empty string.
	 */
	private static String language = "";

	/**
	 * Stored push token; logout sends it, while login, openAPNS and closeAPNS take their token as
	 * a parameter instead.
	 */
	private static String xgToken = "";

	/**
	 * Stored account name, sent as "username" by the list, modify, logout and closeAPNS requests.
	 */
	private static String usrLogined = "";

	/**
	 * Uses the userName argument, not the stored account.
	 */
	public static void bindDevice(String userName, String devId, HttpCallback callback, RespDataParser parser, int id) {
		NetBean bean = generateNetBean(GosUrls.BIND_DEV, id);
		bean.add("userlanguage", language);
		bean.add("username", userName);
		bean.add("hid", devId);
		generateHttpManager().post(bean, callback, parser);
	}

	/**
	 * The xgToken parameter shadows the static field, so the caller's token is sent; the username
	 * comes from the stored account.
	 */
	public static void closeAPNS(String xgToken, HttpCallback callback, RespDataParser parser, int id, int tag) {
		NetBean bean = generateNetBean(GosUrls.APNS_CLOSE, id, tag);
		bean.add("userlanguage", language);
		bean.add("client", platform);
		bean.add("username", usrLogined);
		bean.add("token", xgToken);
		generateHttpManager().post(bean, callback, parser);
	}

	public static void findPassword(String userName, String address, HttpCallback callback, RespDataParser parser, int id) {
		NetBean bean = generateNetBean(GosUrls.FIND_PASSWORD, id);
		// Marked as not needing a session id, like login and register, which are also used before
		// a session exists.
		bean.needSessionId = false;
		bean.add("userlanguage", language);
		bean.add("username", userName);
		bean.add("email", address);
		System.out.println("uname-------->" + userName);
		System.out.println("email-------->" + address);

		generateHttpManager().post(bean, callback, parser);
	}

	@SuppressWarnings("deprecation")
	public static HttpManagerBase generateHttpManager() {
		// API level 9 and above use UrlConnManager, level 8 and below HttpManager; generateNetBean
		// uses the same threshold.
		if (Build.VERSION.SDK_INT > 8) {
			return UrlConnManager.getInstance();
		} else {
			return HttpManager.getInstance();
		}
	}

	/**
	 * The shorter overloads fill in -1 for any omitted id or tag.
	 */
	public static NetBean generateNetBean(GosUrls url, int id) {
		return generateNetBean(url, id, -1);
	}

	public static NetBean generateNetBean(GosUrls url, int id, int tag) {
		return generateNetBean(url.url(), id, tag);
	}

	public static NetBean generateNetBean(String url) {
		return generateNetBean(url, -1);
	}

	public static NetBean generateNetBean(String url, int id) {
		return generateNetBean(url, id, -1);
	}

	@SuppressWarnings("deprecation")
	public static NetBean generateNetBean(String url, int id, int tag) {
		if (Build.VERSION.SDK_INT > 8) {
			return new UrlBean(url, id, tag);
		} else {
			return new HttpBean(url, id, tag);
		}
	}

	/**
	 * A null array sends nothing; an empty array still posts, with an empty "hid".
	 */
	public static void getDeviceState(int id, HttpCallback callback, RespDataParser parser, String... devIds) {
		if (devIds != null) {
			getDeviceState(devIds, callback, parser, id);
		}
	}

	public static void getDeviceState(String devId, HttpCallback callback, RespDataParser parser, int id) {
		NetBean bean = generateNetBean(GosUrls.DEV_STATE, id);
		bean.add("userlanguage", language);
		bean.add("hid", devId);
		generateHttpManager().post(bean, callback, parser);
	}

	/**
	 * Elements of the raw list are cast to String, so any other element type throws
	 * ClassCastException. Example: ["a","b","c"] becomes "a|b|c"; an empty list gives "".
	 */
	public static void getDeviceState(List devIds, HttpCallback callback, RespDataParser parser, int id) {
		StringBuffer buffer = new StringBuffer();
		int length = devIds.size();
		for (int i = 0; i < length; i++) {
			String string = (String) devIds.get(i);
			buffer.append(string);
			if (i + 1 < length) {
				buffer.append("|");
			}
		}
		getDeviceState(buffer.toString(), callback, parser, id);
	}

	/**
	 * Same joining as the list overload: {"x","y"} is sent as hid "x|y".
	 */
	public static void getDeviceState(String[] devIds, HttpCallback callback, RespDataParser parser, int id) {
		StringBuffer buffer = new StringBuffer();
		int length = devIds.length;
		for (int i = 0; i < length; i++) {
			String string = devIds[i];
			buffer.append(string);
			if (i + 1 < length) {
				buffer.append("|");
			}
		}
		getDeviceState(buffer.toString(), callback, parser, id);
	}

	/** 获取当前语言 */
	public static String getLanguage(Context context) {
		// Only zh_CN and plain zh count as Chinese; zh_TW, for example, yields "en". A null locale
		// yields "zh-cn".
		Resources resource = context.getResources();
		Configuration config = resource.getConfiguration();
		Locale locale = config.locale;
		if (locale == null || locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE)) {
			return "zh-cn";
		}
		return "en";
	}

	/**
	 * Any exception, such as a null context, is swallowed and "" returned.
	 */
	public static String getPreference(Context context, String key) {
		String value = "";
		try {
			SharedPreferences preferences = context.getSharedPreferences(PREF_CFG,
					Activity.MODE_PRIVATE);
			value = preferences.getString(key, "");
		} catch (Exception e) {
		}
		return value;
	}

	public static String getSessionInfo() {
		return sessionInfo;
	}

	public static String getUsrLogined(Context context) {
		// Falls back to the stored value without caching it in the field; with a null context the
		// empty field itself is returned.
		if (TextUtils.isEmpty(usrLogined)) {
			if (context != null) {
				return getPreference(context, KEY_USR_ACC);
			}
		}
		return usrLogined;
	}

	public static String getXgToken(Context context) {
		// Same fallback as getUsrLogined, for the push token.
		if (TextUtils.isEmpty(xgToken)) {
			if (context != null) {
				return getPreference(context, KEY_PUSH_TOKEN);
			}
		}
		return xgToken;
	}

	public static boolean initApi(Application app) {
		// Defaults: language "zh-cn", then platform "ulife".
		return initApi(app, "zh-cn");
	}

	public static boolean initApi(Application app, String lan) {
		return initApi(app, "ulife", lan);
	}

	/**
	 * 初始化
	 * 
	 * */

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean initApi(Application app, String platform, String language) {
		// Returns false only when an exception is thrown; fields read before the exception keep
		// their new values.
		boolean ok = true;
		// set when a value differs from the stored one and must be written back
		boolean changed = false;
		SharedPreferences preferences = null;
		try {
			preferences = app.getSharedPreferences(PREF_CFG,
					Activity.MODE_PRIVATE);
			// 加载存储的validate
			sessionInfo = preferences.getString(KEY_SESSION_TOKEN, "");
			// Hands the stored session to the HTTP manager so requests made after startup can
			// carry it.
			if (!TextUtils.isEmpty(sessionInfo)) {
				generateHttpManager().updateSessionInfo(sessionInfo);
			}
			Editor editor = preferences.edit();
			// 平台验证
			GosApi.platform = preferences.getString(KEY_PLATFORM, "");
			// A non-empty argument that differs from the stored platform replaces it; otherwise
			// the stored one is kept. Example: stored "" and argument "" leads to "ulife" being
			// written.
			if (!TextUtils.isEmpty(platform) && !platform.equals(GosApi.platform)) {
				changed = true;
				GosApi.platform = platform;
				editor.putString(KEY_PLATFORM, platform);
			} else if (TextUtils.isEmpty(GosApi.platform)) {
				changed = true;
				GosApi.platform = "ulife";
				editor.putString(KEY_PLATFORM, GosApi.platform);
			}
			// 语言验证
			GosApi.language = preferences.getString(KEY_LANGUAGE, "");
			// Only "zh-cn" and "en" are accepted; anything else is derived from the device locale.
			// Example: argument "fr" on an en_US device gives "en", written only if the stored
			// value differs.
			if (TextUtils.isEmpty(language) || !(language.equals("zh-cn") || language.equals("en"))) {
				Resources resources = app.getResources();
				Configuration configuration = resources.getConfiguration();
				Locale locale = configuration.locale;
				if (locale != null) {
					if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE)) {
						language = "zh-cn";
					} else {
						language = "en";
					}
				} else {
					language = "zh-cn";
				}
				if (!GosApi.language.equals(language)) {
					changed = true;
					editor.putString(KEY_LANGUAGE, language);
				}
			} else {
				if (!language.equals(GosApi.language)) {
					changed = true;
					editor.putString(KEY_LANGUAGE, language);
				}
			}
			// Both branches leave the local language as "zh-cn" or "en".
			GosApi.language = language;
			// xgToken加载
			xgToken = preferences.getString(KEY_PUSH_TOKEN, "");
			// 上次登陆账户
			usrLogined = preferences.getString(KEY_USR_ACC, "");
			// The editor is written only when a platform or language value changed.
			if (changed) {
				editor.apply();
				editor.commit();
			}
		} catch (Exception e) {
			changed = false;
			ok = false;
		}
		return ok;
	}

	/**
	 * The int overloads pass start and end on as decimal strings.
	 */
	public static void listAll(String groupId, int start, int end, HttpCallback callback, RespDataParser parser, int id, int tag) {
		listAll(groupId, String.valueOf(start), String.valueOf(end), callback, parser, id, tag);
	}

	public static void listAll(String groupId, String start, String end, HttpCallback callback, RespDataParser parser, int id, int tag) {
		NetBean bean = generateNetBean(GosUrls.DEV_LIST, id, tag);
		bean.add("userlanguage", language);
		bean.add("username", usrLogined);
		bean.add("group_id", groupId);
		bean.add("start", start);
		bean.add("end", end);
		generateHttpManager().post(bean, callback, parser);
	}

	public static void listDevices(int start, int end, HttpCallback callback, RespDataParser parser, int id, int tag) {
		listDevices(String.valueOf(start), String.valueOf(end), callback, parser, id, tag);
	}

	public static void listDevices(String start, String end, HttpCallback callback, RespDataParser parser, int id, int tag) {
		NetBean bean = generateNetBean(GosUrls.DEV_PRIVATE_LIST, id, tag);
		bean.add("userlanguage", language);
		bean.add("username", usrLogined);
		bean.add("start", start);
		bean.add("end", end);
		generateHttpManager().post(bean, callback, parser);
	}

	public static void listGroups(int start, int end, HttpCallback callback, RespDataParser parser, int id, int tag) {
		listGroups(String.valueOf(start), String.valueOf(end), callback, parser, id, tag);
	}

	public static void listGroups(String start, String end, HttpCallback callback, RespDataParser parser, int id, int tag) {
		NetBean bean = generateNetBean(GosUrls.DEV_PRIVATE_GROUP_LIST, id, tag);
		bean.add("userlanguage", language);
		bean.add("username", usrLogined);
		bean.add("start", start);
		bean.add("end", end);
		generateHttpManager().post(bean, callback, parser);
	}

	public static void listPublicDevice(int start, int end, HttpCallback callback, RespDataParser parser, int id, int tag) {
		listPublicDevice(String.valueOf(start), String.valueOf(end), callback, parser, id, tag);
	}

	/**
	 * The public list sends no username.
	 */
	public static void listPublicDevice(String start, String end, HttpCallback callback, RespDataParser parser, int id, int tag) {
		NetBean bean = generateNetBean(GosUrls.DEV_PUBLIC_LIST, id, tag);
		bean.add("userlanguage", language);
		bean.add("start", start);
		bean.add("end", end);
		generateHttpManager().post(bean, callback, parser);
	}

	public static void listRoot(String userName) {
	}

	public static void login(String userName, String loginPass, String xgToken, HttpCallback callback, RespDataParser parser, int id) {
		// A stored session is reused only for the stored account it belongs to (usrLogined).
		// Example: stored account "alice" with userName "alice" goes through reLogin; any other
		// name, "ali" too, or no stored session, sends a full login with credentials. userName
		// must not be null once a session is stored.
		if (TextUtils.isEmpty(sessionInfo) || !userName.equals(usrLogined)) {
			NetBean bean = generateNetBean(GosUrls.LOGIN, id);
			bean.needSessionId = false;
			bean.add("userlanguage", language);
			bean.add("username", userName);
			bean.add("userpass", loginPass);
			bean.add("apptype", "android");
			bean.add("token", xgToken);
			bean.add("client", platform);
			generateHttpManager().post(bean, callback, parser);
		} else {
			reLogin(xgToken, callback, parser, id);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void logout(Context context, HttpCallback callback, RespDataParser parser, int id) {
		// The logout request is posted before the local session is cleared; the stored account and
		// push token are kept, and the empty session makes the next login send full credentials.
		NetBean bean = generateNetBean(GosUrls.LOGOUT, id);
		bean.add("userlanguage", language);
		bean.add("username", usrLogined);
		bean.add("apptype", "android");
		bean.add("token", xgToken);
		bean.add("client", platform);
		generateHttpManager().post(bean, callback, parser);
		try {
			SharedPreferences preferences = context.getSharedPreferences(PREF_CFG,
					Activity.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(KEY_SESSION_TOKEN, "");
			editor.apply();
			editor.commit();
			sessionInfo = "";
		} catch (Exception e) {
		}
	}

	public static String md5Encode(String pass) {
		return Utils.md5Encode(pass);
	}

	/**
	 * Optional fields are sent only when non-null and non-empty; the username always comes from
	 * the stored account.
	 */
	public static void modifyAccountInfo(String nickname, String loginPass, String oldLoginPass, String email, HttpCallback callback, RespDataParser parser, int id) {
		NetBean bean = generateNetBean(GosUrls.USER_MODIFY, id);
		bean.add("userlanguage", language);
		bean.add("username", usrLogined);
		if (nickname != null && nickname.length() > 0) {
			bean.add("nickname", nickname);
		}
		if (loginPass != null && loginPass.length() > 0) {
			bean.add("password", loginPass);
		}
		if (oldLoginPass != null && oldLoginPass.length() > 0) {
			bean.add("olduserpass", oldLoginPass);
		}
		if (email != null&&email.length()>0) {
			bean.add("email", email);
		}
		generateHttpManager().post(bean, callback, parser);
	}

	/**
	 * devAlias is sent as "gps", deviceVisitName as "remark" and devVisitPass as "remark2", each
	 * only when non-empty.
	 */
	public static void modifyDeviceInfo(String devId, String devName, String devAlias, String deviceVisitName, String devVisitPass, HttpCallback callback, RespDataParser parser,
			int id) {
		NetBean bean = generateNetBean(GosUrls.DEV_MODIFY, id);
		bean.add("userlanguage", language);
		bean.add("hid", devId);
		bean.add("username", usrLogined);
		if (devName != null && devName.length() > 0) {
			bean.add("name", devName);
		}
		if (devAlias != null && devAlias.length() > 0) {
			bean.add("gps", devAlias);
		}
		if (deviceVisitName != null &&deviceVisitName.length()>0 ) {
			bean.add("remark", deviceVisitName);
		}
		if (devVisitPass != null &&devVisitPass.length()>0 ) {
			bean.add("remark2", devVisitPass);
		}
		generateHttpManager().post(bean, callback, parser);
	}

	/**
	 * Unlike closeAPNS, the username comes from the name argument.
	 */
	public static void openAPNS(String xgToken, String name, HttpCallback callback, RespDataParser parser, int id, int tag) {
		NetBean bean = generateNetBean(GosUrls.APNS_OPEN, id, tag);
		bean.add("userlanguage", language);
		bean.add("client", platform);
		bean.add("username", name);
		bean.add("apptype", "android");
		bean.add("token", xgToken);
		generateHttpManager().post(bean, callback, parser);
	}

	public static void queryDeviceInfo(String devId, HttpCallback callback, RespDataParser parser, int id) {
		NetBean bean = generateNetBean(GosUrls.DEV_INFO, id);
		bean.add("userlanguage", language);
		bean.add("hid", devId);
		generateHttpManager().post(bean, callback, parser);
	}

	/**
	 * Posts to the same LOGIN url with neither username nor password, marking the request as
	 * needing the session id.
	 */
	public static void reLogin(String xgToken, HttpCallback callback, RespDataParser parser, int id) {
		NetBean bean = generateNetBean(GosUrls.LOGIN, id);
		bean.needSessionId = true;
		bean.add("token", xgToken);
		bean.add("userlanguage", language);
		generateHttpManager().post(bean, callback, parser);
	}

	/**
	 * Sends credentials and email without a session id.
	 */
	public static void register(String userName, String loginPass, String email, HttpCallback callback, RespDataParser parser, int id) {
		NetBean bean = generateNetBean(GosUrls.REGISTER, id);
		bean.needSessionId = false;
		bean.add("userlanguage", language);
		bean.add("username", userName);
		bean.add("userpass", loginPass);
		bean.add("email", email);
		generateHttpManager().post(bean, callback, parser);
	}

	/** 设置语言 */

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean resetLanguage(Context context, String language) {
		// Empty or null becomes "zh-cn"; any other string is accepted as is. The static field
		// changes even if saving fails.
		if (TextUtils.isEmpty(language)) {
			language = "zh-cn";
		}
		GosApi.language = language;
		return updatePreference(context, KEY_LANGUAGE, language);
	}

	public static void unbindDevice(String userName, String devId, HttpCallback callback, RespDataParser parser, int id) {
		NetBean bean = generateNetBean(GosUrls.UNBIND_DEV, id);
		bean.add("userlanguage", language);
		bean.add("username", userName);
		bean.add("hid", devId);
		System.out.println("uname------->" + userName);
		System.out.println("devid------->" + devId);
		generateHttpManager().post(bean, callback, parser);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void updatePlatform(Context context, String platform) {
		// Uses the application context and catches nothing; the static platform is set before the
		// write.
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREF_CFG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		GosApi.platform = platform;
		editor.putString(KEY_PLATFORM, platform);
		editor.commit();
		editor.apply();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static boolean updatePreference(Context context, String key, String value) {
		if (value == null) {
			value = "";
		}
		boolean saved = false;
		try {
			SharedPreferences preferences = context.getSharedPreferences(PREF_CFG,
					Activity.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.apply();
			editor.commit();
			saved = true;
		} catch (Exception e) {
			saved = false;
		}
		return saved;
	}

	/** 更新服务Ip **/
	public static void updateServiceIp(String svrIp) {
		// Changes the host that GosUrls urls resolve to for requests built afterwards.
		GosUrls.updateHost(svrIp);
	}

	@SuppressLint("NewApi")
	public static boolean updateSessionInfo(Context context, String sessionInfo) {
		// The HTTP manager gets the new session even when saving fails, but the static field
		// changes only on success.
		boolean saved = updatePreference(context, KEY_SESSION_TOKEN, sessionInfo);
		if (saved) {
			GosApi.sessionInfo = sessionInfo;
		}
		generateHttpManager().updateSessionInfo(sessionInfo);
		return saved;
	}

	@SuppressLint("NewApi")
	public static boolean updateUsrLogined(Context context, String usrLogined) {
		// The static account changes only if the preference was saved.
		boolean saved = updatePreference(context, KEY_USR_ACC, usrLogined);
		if (saved) {
			GosApi.usrLogined = usrLogined;
		}
		return saved;
	}

	@SuppressLint("NewApi")
	public static boolean updateXgToken(Context context, String xgToken) {
		// The static token changes only if the preference was saved.
		boolean saved = updatePreference(context, KEY_PUSH_TOKEN, xgToken);
		if (saved) {
			GosApi.xgToken = xgToken;
		}
		return saved;
	}


}
