/*
 * Reads one group's id, name and a count from a JSON object; toString shows only the id and name.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class GroupInfoParser extends RespDataParser {
	public String gId;
	public String gName;
	public String parent;
	public Integer childCount;
	
	@Override
	public void parse(JSONObject jobj){
		gId = (String) checkParseField(jobj, "group_id", (byte) 6);
		gName = (String) checkParseField(jobj, "group_name", (byte) 6);
		// childCount is filled from the parent_count key.
		childCount = (Integer) checkParseField(jobj, "parent_count", (byte) 2);
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(GroupInfoParser.class.getSimpleName()).append(": gid=").append(gId).append(", gname=").append(gName);
		return sb.toString();
	}
}
