/*
 * Shared no-op response parser: parse accepts any JSON object and extracts nothing.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class CommonRespParser extends RespDataParser {
	@Override
	public void parse(JSONObject jobj) {
		//no data return
	}
}
