/*
 * Reads the session string from the validate key and an optional boolean apns_status flag from a
 * login reply.
 */
package com.zaldefen.sdk.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class LoginRespParser extends RespDataParser{
	//登录返回的参数
	public String sessionInfo;
	public boolean apnsStatus;
	
	@Override
	public void parse(JSONObject jobj) {
    	sessionInfo = (String) checkParseField(jobj, "validate", (byte) 6);
    	Object oStatus = checkParseField(jobj, "apns_status", (byte) 0);
        // When the flag is absent, apnsStatus keeps its previous value, false by default.
        if(oStatus != null){
        	apnsStatus = (Boolean) oStatus;
        }

		TextUtils.isEmpty(sessionInfo);
	}
}
