/*
 * Response parser that extracts nothing; parse leaves all state untouched.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class UnbindDevRespParser extends RespDataParser {
	
	@Override
	public void parse(JSONObject jobj) {
	}
}
