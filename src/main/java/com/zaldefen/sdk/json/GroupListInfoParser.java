/*
 * Reads the group_list array and builds one GroupInfoParser per element, appending each to groups
 * in array order.
 */
package com.zaldefen.sdk.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListInfoParser extends RespDataParser{
//	{"group_list":[{"group_id":"9","group_name":"TstVTnkyu"},{"group_id":"8","group_name":"U1UPLcGP"}]}
	public ArrayList<GroupInfoParser> groups = new ArrayList<>();

	@Override
	public void parse(JSONObject jobj) {
    	//一级解析
    	try {
    		// When group_list is absent the result is null and groups stays unchanged.
    		JSONArray jarr = (JSONArray) checkParseField(jobj, "group_list", (byte) 3);
    		if (jarr != null) {
	    		int len = jarr.length();
	    		for (int i = 0; i < len; i++) {
	    			JSONObject item = jarr.getJSONObject(i);
	    			GroupInfoParser info = new GroupInfoParser();
	    			info.parse(item);
	    			groups.add(info);
	    		}
    		}

    	} catch (JSONException e) {
    		e.printStackTrace();
    	}catch (Exception e) {
    		e.printStackTrace();
		}
	}
}
