/*
 * Response parser with an empty parse, so no reply fields are extracted.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class ModifyAccInfoParser extends RespDataParser {
	@Override
	public void parse(JSONObject jobj) {
	}
}
