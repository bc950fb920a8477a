/*
 * Class used only as a holder for a single result-code constant.
 */
package com.zaldefen.sdk.json;

public class IJsonResult {
	public static final int JRET_DONE = 0;
}
