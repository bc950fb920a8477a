/*
 * Holds devices and groups keyed by id, fed from two sources: cloud records through addByUlifeInfo
 * and LAN packets through onReceivedMessage. Both reuse an existing Device with the same id or
 * create one. Those two methods, addGroup and clear tell every registered DeviceListListener
 * through listUpdated, while add and addGroups store silently. Iterating the list yields devices
 * through DeviceIterator, and getIteratorGroup yields groups through GroupIterator. For syncing
 * with the server, the caller stores the server's version, then calls updateSuccess to mark it as
 * the last one applied.
 */
package com.zaldefen.ulife.data;

import com.zaldefen.sdk.debug.dbg;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeviceList implements Iterable<Device> {

	private Group parent_group = null;
	private String grandParent_group = null;
	
	private ArrayList listListener;
	Map devices;	
	Map groups;
	
	private int server_version;// version returned from server
	private int version; 	// version of success last update
	
	public DeviceList() {
		this.listListener = new ArrayList();
		this.devices = Collections.synchronizedMap(new HashMap());
		this.groups = Collections.synchronizedMap(new HashMap());
		
		this.server_version = 0;
	}
	
	public void add(String devid, Device dev){
		// Replaces any device already stored under the same id; no listener is told.
		synchronized(this)
		{
			devices.put(devid, dev);
		}
	}
	
	public void addByUlifeInfo(DeviceUlifeInfo info) {
		String key = info.getDeviceID();
		dbg.d("add ulife info: " + key);
		Device dev = getDevice(key);
		if (dev == null) {
			dev = new Device();
			add(key, dev);
		}

		dev.setUlifeInfo(info);
		listUpdated();
	}

	public void addGroup(Group group) {
		String groupid = group.getGroupID();
		dbg.i("add group: " + groupid);

		Group g = getGroup(groupid);
		if (g == null) {
			// Stores a new Group built only from the id, not the passed instance, and only when
			// none exists under that id; listeners are notified either way.
			addGroups(groupid, new Group(groupid));
		}

		listUpdated();
	}
	
	public void addGroups(String key, Group group){
		synchronized(this)
		{
			groups.put(key, group);
		}
	}
	
	public void addListListener(DeviceListListener listener) {
		dbg.d("addListListener");
		synchronized (listListener) {
			// A listener already present is not added again, so each one gets at most one callback
			// per update.
			if (listener != null && listListener.contains(listener) == false) {
				listListener.add(listener);
			}
		}
	}

	public void clear() {
		dbg.d("clear 清除设备列表");
		
		synchronized(this)
		{
			devices.clear();
			groups.clear();			
		}

		listUpdated();
	}

	public Device getDevice(String key)	{
		return (Device) devices.get(key);
	}

	public int getDeviceCount()	{
		return devices.size();
	}

	public Device getFirstDevice()
	{
		Device ret = null;
		if(devices == null || devices.size() == 0)
		{
			return null;
		}
		else
		{
			Set keySet = devices.keySet();
			Iterator it = keySet.iterator();
			// The map is a HashMap, so which device counts as first follows hash order, not the
			// order of adding.
			if(it.hasNext())
			{
				ret = (Device) devices.get(it.next());
			}
		}
		return ret;
	}
	
	public String getGrandParent_group()
	{
		return grandParent_group;
	}
	
	public Group getGroup(String gID)
	{
		return (Group) groups.get(gID);
	}
	
	public int getGroupCount()
	{
		return groups.size();
	}
	
	public Iterator getIteratorGroup()
	{
		return new GroupIterator(this);
	}
	
	public String getListInfo()
	{
		return devices.toString();
	}
	
	public Group getParentGroup() 
	{	
		return parent_group;
	}
	
	public int getServerVersion()  	
	{		
		return server_version;
	}

	public int getVersion()	{
		return version;
	}
	
	@Override
	public Iterator<Device> iterator() {
		return new DeviceIterator(this);
	}

	
	public void listUpdated()
	{
		dbg.d("listUpdated ");
		synchronized (listListener) {
			// Callbacks run on the calling thread while the listener list is locked, in the order
			// the listeners were added.
			for (Iterator iter = listListener.iterator(); iter.hasNext();) {
				((DeviceListListener) iter.next()).onListUpdate();
			}
		}
	}
	
	public void onReceivedMessage(DeviceLocalInfo info, SocketAddress remoteAddr) {
		String did = info.getCamSerial();
		dbg.d("onReceivedMessage " + did);
		Device dev = getDevice(did);
		if (dev == null) {
			dev = new Device();
			add(did, dev);
		}

		dev.setLocalInfo(info, remoteAddr);
		listUpdated();
	}
	
	public void removeListener(DeviceListListener listener)	{
		synchronized (listListener)
		{
			if(listener != null && listListener.contains(listener))
			{
				listListener.remove(listener);
			}	
		}
	}
	
	public void setGrandParent_group(String name)
	{
		this.grandParent_group = name;
	}
	
	public void setParentGroup(Group group) 
	{
		parent_group = group;
	}

	public void setServerVersion(int version) 
	{
		this.server_version = version;	
	}

	public void setVersion(int version)	{
		this.version = version;
	}	
	
	public void updateSuccess()
	{
		// Marks the server version last stored by setServerVersion as applied; for example, server
		// 5 and local 3 become local 5.
		this.version = this.server_version;
	}
}
