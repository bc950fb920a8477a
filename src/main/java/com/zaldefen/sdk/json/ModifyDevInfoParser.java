/*
 * Its parse method does nothing with the given JSON object.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class ModifyDevInfoParser extends RespDataParser {
	
	@Override
	public void parse(JSONObject jobj) {
	}
}
