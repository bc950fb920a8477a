package com.zaldefen.sdk.json;

import org.json.JSONObject;

/**
 * The reply has no data fields, so parse leaves this object unchanged.
 */
public class FindPwdRespParser extends RespDataParser{
	@Override
	public void parse(JSONObject jobj) {
		//不需要解析
	}
}
