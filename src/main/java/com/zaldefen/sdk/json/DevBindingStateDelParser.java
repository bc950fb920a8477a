/*
 * Reads one integer field, status, from the response into the public status field.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class DevBindingStateDelParser extends RespDataParser {
//	{"status":2}
	public int status;
	
	@Override
	public void parse(JSONObject jobj) {
		status = (Integer) checkParseField(jobj, "status", (byte) 2);
	}
}
