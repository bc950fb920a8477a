/*
 * Its parse method ignores the JSON object entirely, since this reply carries no data.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class BindDevRespParser extends RespDataParser {
	@Override
	public void parse(JSONObject jobj) {
		//no data return
	}
}
