/*
 * Groups the users a device is shared with, keyed by device id, each key holding a list of
 * UserInfo built up by addSharedUser and read back by isDevShared and getSharedUserList. The
 * device count is a separate number that changes only through setDeviceCount and is not derived
 * from the map.
 */
package com.zaldefen.ulife.data;

import android.text.TextUtils;

import com.zaldefen.sdk.debug.dbg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DevSharedUserList {
	
	/* 设备共享列表数 */
	private int mDevCount = 0;
	/* 被共享的用户名字, 以设备为 KEY值 */
	private Map mUsrsMap = null;
	
	public DevSharedUserList() {
		mDevCount = 0;
		mUsrsMap = Collections.synchronizedMap(new HashMap());
	}
	
	/* 添加一条 用户信息到 MAP列表上 */
	public void addSharedUser(String did, UserInfo uinfo) {
		if ((did != null) && (uinfo != null)) {
			// The first user for a device creates its list and later users are appended, so adding
			// the same user twice keeps two entries.
			if (mUsrsMap.containsKey(did) == false) {
				mUsrsMap.put(did, new ArrayList());
			}	// end if: if the key does not exist in MAP.
			
			List uinfoList = (List)mUsrsMap.get(did);
			uinfoList.add(uinfo);
			
			mUsrsMap.put(did, uinfoList);
		} else {
			dbg.e("add shared user failed, uinfo null!!!did=" + did);
		}
	}
	
	public int getDeviceCount() {
		return this.mDevCount;
	}
	
	/* 共享给哪些人(用户信息), 返回设备共享列表实例 */
	public List getSharedUserList(String did) {
		// Returns null for a device id with no users added.
		return (List)mUsrsMap.get(did);
	}
	
	/* 判断 此设备是否已经共享给其他人 */
	public boolean isDevShared(String did) {
		boolean shared = false;
		if (TextUtils.isEmpty(did) == false) {
			Set keys = mUsrsMap.keySet();
			if (keys.contains(did) == true) {
				shared = true;
			}
		}
		
		return shared;
	}
	
	public void setDeviceCount(int count) {
		this.mDevCount = count;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append(DevSharedUserList.class.getSimpleName())
				.append(": did=")
				.append(", usrCount=").append(this.mDevCount)
				.toString();
	}
}
