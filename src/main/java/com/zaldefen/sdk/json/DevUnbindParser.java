package com.zaldefen.sdk.json;

import org.json.JSONObject;

/**
 * The unbind reply carries no data fields, so parse does nothing.
 */
public class DevUnbindParser extends RespDataParser {

	@Override
	public void parse(JSONObject jobj) {

	}
}
