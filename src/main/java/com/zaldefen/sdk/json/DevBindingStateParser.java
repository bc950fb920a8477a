/*
 * Turns a binding-state response into DevBindingInfo entries. The empty flag decides whether the
 * list array is read at all, and each array element yields one entry built from its hid and status
 * values.
 */
package com.zaldefen.sdk.json;

import com.zaldefen.sdk.debug.dbg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevBindingStateParser extends RespDataParser {
//	{"empty":1, "list":[]}
//	{"empty":0, "list":[{"hid":"aaa", "status":1}]}
	public boolean isEmpty = true;
	/**
	 * Entries are appended on every parse call and never cleared here, so reusing one parser
	 * accumulates results.
	 */
	public ArrayList<DevBindingInfo> data = new ArrayList<>();
	
	@Override
	public void parse(JSONObject jobj) {
		// Only an empty value of exactly 1 counts as empty; 0 or any other number goes on to read
		// the list.
		isEmpty = (((Integer)checkParseField(jobj, "empty", (byte) 2)) == 1);
		if (!isEmpty) {
			JSONArray jlist = (JSONArray)checkParseField(jobj, "list", (byte) 3);
			if(jlist != null){
				int len = jlist.length();
				for (int i = 0; i < len; i++) {
					// A malformed element is logged and skipped, so the remaining elements are
					// still added.
					try {
						JSONObject item = jlist.getJSONObject(i);
						String hid = (String)checkParseField(item, "hid", (byte) 6);
						int status = (Integer) checkParseField(item, "status", (byte) 2);
						DevBindingInfo info = new DevBindingInfo(hid, status);
						dbg.i("parse: " + i, info);
						data.add(info);
					} catch (JSONException e) {
						dbg.i("parse: " + i, "err: " + e);
						e.printStackTrace();
					}
				}
			}
		}
	}
}
