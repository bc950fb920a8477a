package com.zaldefen.ulife.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One account's login state, device lists and group lists; currentList starts out pointing at the
 * same list object as myDevList.
 */
public class AccountInfo {
	
	private boolean logined;				//是否已经成功登录
	private boolean guest;					//是否为 游客帐户	
	private String username;				//帐户名
	private String password;				//密码	
	private String email;
	private String nickname;				//用户昵称
	
	private DeviceList myDevList;			//我的设备列表
	private DeviceList sharedList;			//共享给我的设备列表	
	private DeviceList currentList;			//当前被使用的列表
	
	private ArrayList alarmList;			//警报信息列表
	
	private Map groMap;
	
	public AccountInfo(String username, String password)
	{
		this.username = username;
		this.password = password;
		// guest is fixed here from the username; setUsername does not change it later. A null
		// username throws here.
		this.guest = username.equals("guest");
		this.logined = false;
		this.setDevList(new DeviceList());
		this.setCurrentList(this.getDevList());	
		// Group lists are keyed by group id; getDevList(String) looks them up with the same key.
		this.groMap = Collections.synchronizedMap(new HashMap());
	}
	
	/**
	 * The alarm list is created on the first alarm, and the newest alarm is kept at index 0.
	 */
	public void addAlarmInfo(AlarmInfo alarminfo)
	{
		if(alarmList == null){
			alarmList = new ArrayList();
		}
		
		//add new data to top of the queue
		alarmList.add(0, alarminfo);
	}
	
	/**
	 * Adds a device list for the group, keyed by its group id.
	 * @param group
	 * @param grandGroup
	 */
	public void addList(Group group, String grandGroup)
	{
		// An existing list for this group id is kept as is, so a second call with a different
		// grandGroup has no effect.
		if(!this.groMap.containsKey(group.getGroupID()))
		{
			DeviceList list = new DeviceList();
			list.setParentGroup(group);
			String key = group.getGroupID();
			if(grandGroup != null)
				list.setGrandParent_group(grandGroup);
			
			synchronized(this)
			{
				this.groMap.put(key, list);
			}			
		}
	}
	
	/**
	 * Returns null until the first alarm is added; otherwise it returns the field itself, not a
	 * copy.
	 */
	public ArrayList getAlarmList()
	{
		return alarmList;
	}
	
	/**
	 * get current using list, it maybe myDevlist,sahredlist grouplist
	 * 
	 * @return DeviceList
	 */
	public DeviceList getCurrentList()
	{
		return currentList;
	}
	
	/**
	 * get device list by account
	 * @return DeviceList
	 */
	public DeviceList getDevList()	{
		return myDevList;
	}
	
	/**
	 * 获取分组DeviceList
	 * 
	 * @param groupId
	 * @return
	 */
	public DeviceList getDevList(String groupId)
	{
		// groupId must be the one used in addList; returns null when no list was added for it.
		return (DeviceList) groMap.get(groupId);
	}
	
	public String getEmail()	{
		return this.email;
	}
	
	
	public String getNickname()
	{
		return this.nickname;
	}

	public String getPassword()	{
		return this.password;
	}
	
	/**
	 * get sharedList info
	 * @return DeviceList
	 */
	public DeviceList getSharedList() {
		return sharedList;
	}
	
	public String getUsername() {
		return this.username;
	}
	
	public boolean isGuest() {
		return this.guest;
	}
	
	public boolean isLogined() {
		return this.logined;
	}
	
	/**
	 * set current list from dev,group...
	 * @param currentList
	 */
	public void setCurrentList(DeviceList currentList)
	{
		this.currentList = currentList;
	}
	
	public void setDevList(DeviceList devlist)	{
		this.myDevList = devlist;
	}
	
	public void setEmail(String email)	{
		this.email = email;
	}
	
	public void setLogined(boolean logined)	{
		this.logined = logined;
	}
	
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
	
	public void setPassword(String password)	{
		this.password = password;
	}
	
	public void setSharedList(DeviceList sharedList) {
		this.sharedList = sharedList;
	}
	
	public void setUsername(String username)	{
		this.username = username;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append(AccountInfo.class.getSimpleName())
				.append(": usr=").append(this.username)
				.append(", pwd=").append(this.password)
				.toString();
	}
}
