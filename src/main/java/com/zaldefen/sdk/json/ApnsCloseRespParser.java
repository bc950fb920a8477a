/*
 * Response parser whose parse method reads no field, so every JSON reply is ignored.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class ApnsCloseRespParser extends RespDataParser {
	@Override
	public void parse(JSONObject jobj) {
		//no data return
	}

}
