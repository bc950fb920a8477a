/*
 * Holds one alarm's device id and name, message and time, fixed at construction; the Time object
 * is kept as passed in, not copied, so later changes to it show through getAlarmTime.
 */
package com.zaldefen.ulife.data;

import android.text.format.Time;

/**
 * One alarm the cloud reported for a device, as AccountInfo.addAlarmInfo keeps it and
 * AlarmListAdapter shows it.
 */
public class AlarmInfo {
	private final String deviceId;
	private final String devName;
	private final String message;
	private final Time alarmTime;

	public AlarmInfo(String deviceId, String devName, String message, Time alarmTime) {
		this.deviceId = deviceId;
		this.devName = devName;
		this.message = message;
		this.alarmTime = alarmTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDevName() {
		return devName;
	}

	public String getMessage() {
		return message;
	}

	public Time getAlarmTime() {
		return alarmTime;
	}
}
