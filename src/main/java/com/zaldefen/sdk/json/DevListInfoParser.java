/*
 * Reads a record count and a list array, handing each array element to its own DevInfoParser and
 * collecting the results in devs.
 */
package com.zaldefen.sdk.json;

import com.zaldefen.sdk.debug.dbg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevListInfoParser extends RespDataParser {
	public ArrayList<DevInfoParser> devs = new ArrayList<>();
	public int recordCount = 0;
	@Override
	public void parse(JSONObject jobj) {
		// Any exception, including one from a bad array element, ends the loop; devices parsed
		// before it stay in devs and the error is only logged.
		try{
			Integer i = (Integer) checkParseField(
					jobj, "record_count", (byte) 2);
			// A missing record_count leaves the count at 0.
			recordCount = (i == null) ? 0 : i;
			
			JSONArray jlist = (JSONArray)checkParseField(jobj, "list", (byte) 3);
			if (jlist != null) {
				int len = jlist.length();
				for (int j = 0; j < len; j++) {
					JSONObject item = jlist.getJSONObject(j);
					DevInfoParser dev = new DevInfoParser();
					dev.parse(item);
					devs.add(dev);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			dbg.e(e);
		}catch(Exception e){
			dbg.e(e);
		}
		
	}
}
