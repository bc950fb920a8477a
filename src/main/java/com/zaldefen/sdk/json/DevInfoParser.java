/*
 * Fills the fields of one device from a reply payload object; a field that is missing or of
 * another JSON type is left null, and status then falls back to 0.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

/**
 * One device of a list reply, or the reply to a device info request:
 * {"hid":"aaa","name":"cam","status":1}, status 1 when the device is online.
 */
public class DevInfoParser extends RespDataParser {
	public String devId;
	public String devName;
	public int status;

	@Override
	public void parse(JSONObject jobj) {
		devId = (String) checkParseField(jobj, "hid", (byte) 6);
		devName = (String) checkParseField(jobj, "name", (byte) 6);
		Integer s = (Integer) checkParseField(jobj, "status", (byte) 2);
		status = s == null ? 0 : s;
	}

	@Override
	public String toString() {
		return DevInfoParser.class.getSimpleName() + ": " + devId + "," + devName + "," + status;
	}
}
