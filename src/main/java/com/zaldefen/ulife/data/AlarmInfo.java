package com.zaldefen.ulife.data;

import android.text.format.Time;

/**
 * One alarm of a device, as the alarm list shows it.
 */
public class AlarmInfo {
	private String devName;
	private String message;
	private String deviceId;
	private Time alarmTime;

	public String getDevName() {
		return devName;
	}

	public String getMessage() {
		return message;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public Time getAlarmTime() {
		return alarmTime;
	}
}
