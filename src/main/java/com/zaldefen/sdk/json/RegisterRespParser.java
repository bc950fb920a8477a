/*
 * Empty response parser: parse takes the JSON object and reads no field.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

//注册解析
public class RegisterRespParser extends RespDataParser {
    @Override
    public void parse(JSONObject jobj) {
	}
}
