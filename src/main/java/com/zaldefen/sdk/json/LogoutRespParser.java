/*
 * Its parse method is empty, so logout replies yield no parsed fields.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class LogoutRespParser extends RespDataParser {
	@Override
	public void parse(JSONObject jobj) {

	}
}
