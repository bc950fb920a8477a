/*
 * Maps each API call to its path and builds the full URL on demand from one host shared by all
 * constants, so a single updateHost or setHostDefault call redirects every endpoint; no setup is
 * needed, as the mainland host is the default.
 */
package com.zaldefen.sdk.net;

/**
 * Endpoints of the cloud HTTP API. The host is the default one (mainland or overseas, picked by
 * setHostDefault), or the one set by updateHost; the system property ulife.server.host, when set,
 * replaces either.
 */
public enum GosUrls {
	REGISTER("/user/register"), LOGIN("/user/login"), LOGOUT("/user/logout"), FIND_PASSWORD("/user/findpwd"),
	USER_MODIFY("/user/modify"), BIND_DEV("/dev/bind"), UNBIND_DEV("/dev/unbind"), DEV_STATE("/dev/state"),
	DEV_INFO("/dev/info"), DEV_MODIFY("/dev/modify"), DEV_PRIVATE_LIST("/dev/list_private"),
	DEV_PRIVATE_GROUP_LIST("/dev/list_group"), DEV_PUBLIC_LIST("/dev/list_public"), DEV_LIST("/dev/list"),
	APNS_OPEN("/apns/open"), APNS_CLOSE("/apns/close"), QUERY_BINDING_DEV("/dev/binding_query"),
	DEL_BINDING_DEV("/dev/binding_delete");

	/** 服务端口 (the stand-in listens on the same one) */
	public static final int PORT = 8780;
	private static final String HOST_CN = "cnapi.alpha-cloud.example";
	private static final String HOST_OVERSEA = "api.alpha-cloud.example";
	private static String host = HOST_CN;

	private final String path;

	GosUrls(String path) {
		this.path = path;
	}

	public String url() {
		String h = System.getProperty("ulife.server.host");
		return "http://" + (h == null || h.isEmpty() ? host : h) + ":" + PORT + path;
	}

	public static void updateHost(String svrHost) {
		host = svrHost;
	}

	/** true: the mainland server, false: the overseas one */
	public static void setHostDefault(boolean chinese) {
		host = chinese ? HOST_CN : HOST_OVERSEA;
	}
}
