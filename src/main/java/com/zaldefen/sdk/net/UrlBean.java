/*
 * A parameter bean with no generated key pair; missing request codes default to -1.
 */
package com.zaldefen.sdk.net;

public class UrlBean extends NetBean {
	public UrlBean(String url) {
		this(url, -1, -1);
	}

	public UrlBean(String url, int reqCode1) {
		this(url, reqCode1, -1);
	}

	public UrlBean(String url, int reqCode1, int reqCode2) {
		super(url, reqCode1, reqCode2);
	}

}
