/*
 * On the thread that runs it, fetches a JSON array from the configured check URL, reads the first
 * element into a VersionInfo and compares its version with the one given to the constructor.
 * onNewVersion fires when the server's version is higher. Otherwise onError receives a VersionInfo
 * byte code, and caught exceptions are mapped to codes too. All callbacks run on this worker
 * thread.
 */
package com.zaldefen.sdk.update;

import android.text.TextUtils;

import com.zaldefen.sdk.debug.dbg;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker implements Runnable
{
	public interface Callback {
		void onNewVersion(VersionInfo checkResult);
		void onError(byte errCode);
	}

	private Callback mCallback;
	private String currVersion;
	/**
	 * Static, and filled from the config only while empty, so once set it is reused by every later
	 * checker in the process.
	 */
	private static String verUrl = "";

	
	public VersionChecker(Callback callback, String currentVersion) {
		mCallback = callback;
		currVersion = currentVersion;
	}
	
	@Override
	public void run()
	{
		try {
			if (TextUtils.isEmpty(verUrl)) verUrl = ApkUpdater.getConfig().urlToCheckVer();
			HttpGet request = new HttpGet(verUrl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			dbg.e("VER_URL:"+verUrl+", state="+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String jsonData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				dbg.e("jsonData:" + jsonData);
				JSONArray versions = new JSONArray(jsonData);
				// isNull(0) is true both for an empty array "[]" and for a JSON null first
				// element.
				if (versions.isNull(0)) { // svr has no app released
					if (mCallback != null)
						mCallback.onError(VersionInfo.ERR_SVR_NO_APK);
					return ;
				}
				
				JSONObject json = versions.getJSONObject(0);
				VersionInfo verInfo = new VersionInfo();
				if (json.has("appname")) {
					verInfo.appName = json.getString("appname");
				}
				if (json.has("appversion")) {
					verInfo.appVersion   = json.getString("appversion");
				}
				if (json.has("appurl")) {
					verInfo.apkUrl = json.getString("appurl");
				}
				if (json.has("appmd5")) {
					verInfo.appMD5 = json.getString("appmd5");
				}
				if (json.has("appsize")) {
					verInfo.apkSize = json.getLong("appsize");
				}
				// A missing, zero or negative size falls back to 20 * 1024 * 1024 = 20971520
				// bytes.
				if (verInfo.apkSize <= 0) {
					verInfo.apkSize = 20 * 1024 * 1024;
				}
				if (json.has("appdescription")) {
					verInfo.desc = json.getString("appdescription");
				}
				dbg.e("json=>"+verInfo.toString());
				// compare with current version
				if (TextUtils.isEmpty(verInfo.appVersion)) {
					if (mCallback != null)
					mCallback.onError(VersionInfo.ERR_INVALID_VER);
					return;
				}
				// Compares the first three dot-separated parts as integers, not as text: server
				// "1.2.10" against local "1.2.9" has equal major and minor parts, and 10 > 9 gives
				// a new version.
				String[] newVerInfo = verInfo.appVersion.split("\\.");
				String[] curVerInfo = currVersion.split("\\.");
				// A server version with fewer than three parts, such as "1.3", is reported as
				// invalid before any part is compared.
				if (newVerInfo.length < 3) {
					if (mCallback != null)
					mCallback.onError(VersionInfo.ERR_INVALID_VER);
				} else if (Integer.parseInt(newVerInfo[0]) > Integer.parseInt(curVerInfo[0])) {
					if (mCallback != null)
					mCallback.onNewVersion(verInfo);
				} else if (Integer.parseInt(newVerInfo[0]) == Integer.parseInt(curVerInfo[0])
						&& Integer.parseInt(newVerInfo[1]) > Integer.parseInt(curVerInfo[1])) {
					if (mCallback != null)
					mCallback.onNewVersion(verInfo);
				} else if (Integer.parseInt(newVerInfo[0]) == Integer.parseInt(curVerInfo[0])
						&& Integer.parseInt(newVerInfo[1]) == Integer.parseInt(curVerInfo[1])
						&& Integer.parseInt(newVerInfo[2]) >  Integer.parseInt(curVerInfo[2])) {
					if (mCallback != null)
					mCallback.onNewVersion(verInfo);
				} else {
					// Reached when the server's version is equal to or older than the local one.
					if (mCallback != null)
					mCallback.onError(VersionInfo.ERR_CURRENT_NEWEST);
				}
			} else {
				// Any status other than 200 is reported as unreachable.
				if (mCallback != null)
				mCallback.onError(VersionInfo.ERR_NET_UNREACHABLE);
			}
		} catch (ClientProtocolException e) {
			if (mCallback != null)
			mCallback.onError(VersionInfo.ERR_PROTOCOL_EXCEPTION);
			e.printStackTrace();
		} catch (IOException e) {
			if (mCallback != null)
			mCallback.onError(VersionInfo.ERR_IO_EXCEPTION);
			e.printStackTrace();
		} catch (JSONException jsonEx) {
			if (mCallback != null)
			mCallback.onError(VersionInfo.ERR_JSON_PARSE_FAILED);
			jsonEx.printStackTrace();
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			if (mCallback != null)
			mCallback.onError(VersionInfo.ERR_INVALID_VER);
		}
	}

}
