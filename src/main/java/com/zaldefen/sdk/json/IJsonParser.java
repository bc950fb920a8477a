/*
 * Contract for parsers that fill themselves from either a JSONObject or raw JSON text.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public interface IJsonParser {
	public void parse(JSONObject jobj);
	public void parse(String json);//json格式字符串
}
