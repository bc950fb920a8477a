/*
 * Parses one response holding both groups and devices: it reads the top-level counts and group id,
 * then hands the same JSON object to the group list parser and the device list parser.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class MixedListInfoParser extends RespDataParser {
	public GroupListInfoParser gList = new GroupListInfoParser();
	public DevListInfoParser dList = new DevListInfoParser();
	public int recordCount = 0;
	public int gCount = 0;
	public String gId = "";

	@Override
	public void parse(JSONObject jobj) {
		Integer i = (Integer) checkParseField(
				jobj, "record_count", (byte) 2);
		// Missing counts fall back to 0 and a missing group id to an empty string.
		recordCount = (i == null) ? 0 : i;
		
		String id = (String) checkParseField(
				jobj, "group_id", (byte) 6);
		gId = (id == null) ? "" : id;
		
		Integer gc = (Integer) checkParseField(
				jobj, "group_count", (byte) 2);
		gCount = (gc != null) ? gc : 0;
		
		// Both sub-parsers append to their lists, so parsing twice with one instance doubles the
		// entries.
		gList.parse(jobj);
		dList.parse(jobj);
	}
}
