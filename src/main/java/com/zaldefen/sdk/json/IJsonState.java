/*
 * Response state codes numbered 1 to 4, with 1 meaning success and the rest failures.
 */
package com.zaldefen.sdk.json;

public interface IJsonState {
	public static final int JST_SUCCESS = 1;
	public static final int JST_INVALID_OPTION = 2;
	public static final int JST_DATA_NOT_FOUND = 3;
	public static final int JST_SERVER_ERR = 4;
}
