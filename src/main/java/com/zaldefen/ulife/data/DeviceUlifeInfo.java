/*
 * Holds one device's cloud data, keyed by a device id fixed at construction; every other field
 * starts null or 0 and changes only through its setter, so a reader must allow for values not yet
 * set.
 */
package com.zaldefen.ulife.data;

/**
 * What the cloud knows of a device: its id and name, its status (2 is online) with the address to
 * play it from, and for a device shared with this account, who shared it and at which level.
 */
public class DeviceUlifeInfo {
	/**
	 * The only field without a setter, so a different device needs a new object.
	 */
	private final String deviceID;
	private String deviceName;
	private int status;
	private String dataURL;
	private String ddnsURL;
	private int sharedLevel;
	private String sharedFrom;

	public DeviceUlifeInfo(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String name) {
		this.deviceName = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDataURL() {
		return dataURL;
	}

	public void setDataURL(String url) {
		this.dataURL = url;
	}

	public void setDdnsURL(String url) {
		this.ddnsURL = url;
	}

	public int getSharedLevel() {
		return sharedLevel;
	}

	public void setSharedLevel(int level) {
		this.sharedLevel = level;
	}

	public String getSharedFrom() {
		return sharedFrom;
	}

	public void setSharedFrom(String from) {
		this.sharedFrom = from;
	}
}
