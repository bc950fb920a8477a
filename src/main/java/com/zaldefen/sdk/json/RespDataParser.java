/*
 * Splits a JSON reply into the envelope, kept in stateCode, errorCode and description, and the
 * payload object, which parse(String) hands to the subclass's parse(JSONObject); subclasses read
 * payload fields through checkParseField.
 */
package com.zaldefen.sdk.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every reply parser. A reply is the envelope {"state":1,"error":1,"message":"..."} (see
 * IJsonState, IJsonError), with the payload under "data" when there is one; parse(JSONObject)
 * reads that payload.
 */
public abstract class RespDataParser implements IJsonParser {
	protected int stateCode;
	protected int errorCode;
	protected String description = "";

	@Override
	public abstract void parse(JSONObject jobj);

	/** Reads the envelope, then the payload if the reply carries one. */
	@Override
	public void parse(String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			// Missing envelope fields read as 0 and a missing message as an empty string, since
			// optInt and optString return those defaults.
			stateCode = jobj.optInt("state");
			errorCode = jobj.optInt("error");
			description = jobj.optString("message");
			// A "data" value that is absent or not an object skips the payload parse, so subclass
			// fields keep whatever they held before.
			JSONObject data = jobj.optJSONObject("data");
			if (data != null)
				parse(data);
		} catch (JSONException e) {
			throw new IllegalArgumentException("not a reply: " + json, e);
		}
	}

	public int getStateCode() {
		return stateCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The field's value if it is present and of the type asked for (0 Boolean, 2 Integer, 3
	 * JSONArray, 6 String), else null.
	 */
	public Object checkParseField(JSONObject jobj, String field, byte type) {
		Object o = jobj == null ? null : jobj.opt(field);
		switch (type) {
		case 0:
			return o instanceof Boolean ? o : null;
		case 2:
			// Any JSON number is accepted and truncated, e.g. 1.9 gives 1; a numeric string such
			// as "1" gives null.
			return o instanceof Number ? ((Number) o).intValue() : null;
		case 3:
			return o instanceof JSONArray ? o : null;
		case 6:
			return o instanceof String ? o : null;
		}
		return null;
	}
}
