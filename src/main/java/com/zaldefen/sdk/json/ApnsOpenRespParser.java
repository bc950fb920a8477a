/*
 * Response parser that reads nothing from the JSON object, leaving no fields to fill.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class ApnsOpenRespParser extends RespDataParser {
	@Override
	public void parse(JSONObject jobj) {
		//no data return
	}
}
