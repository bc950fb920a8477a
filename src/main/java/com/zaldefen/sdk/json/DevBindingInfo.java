/*
 * Holds a device id and an integer state and carries them through Android Parcels. writeToParcel
 * writes the string then the int, and readFromParcel reads them back in that same order, so the
 * two methods must change together.
 */
package com.zaldefen.sdk.json;

import android.os.Parcel;
import android.os.Parcelable;

public class DevBindingInfo implements Parcelable {
	public String devId = "";
	public int state = 0;
	
	/**
	 * The framework rebuilds instances through this creator, which calls the Parcel constructor.
	 */
	public static final Parcelable.Creator<DevBindingInfo> CREATOR = new DevBindingInfoCreator(); 
	
	public DevBindingInfo(Parcel in){
		readFromParcel(in);
	}
	
	public DevBindingInfo(String hid, int status) {
		this.devId = hid;
		this.state = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Overwrites both fields, so calling it on an existing instance replaces its values.
	 */
	public void readFromParcel(Parcel in) {
		devId = in.readString();
		state = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(devId);
		dest.writeInt(state);
	}
	
	@Override
	public String toString(){
		StringBuffer s = new StringBuffer();
		s.append(DevBindingInfo.class.getSimpleName()).append(":").append(devId).append(",").append(state);
		return s.toString();
	}
	
}
