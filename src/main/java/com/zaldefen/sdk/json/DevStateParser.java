/*
 * Declares paging counters, but parse reads nothing, so they stay at zero.
 */
package com.zaldefen.sdk.json;

import org.json.JSONObject;

public class DevStateParser extends RespDataParser { 
	public int pageCount;
	public int recordCount;
	public int currPage;
	public int currRecordCount;
	
	@Override
	public void parse(JSONObject jobj) {
		
	}
}
