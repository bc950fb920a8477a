/*
 * Creator that rebuilds a DevBindingInfo from a Parcel through its Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.zaldefen.sdk.json;

import android.os.Parcel;
import android.os.Parcelable;

class DevBindingInfoCreator implements Parcelable.Creator<DevBindingInfo> {

	@Override
	public DevBindingInfo createFromParcel(Parcel in) {
		return new DevBindingInfo(in);
	}

	@Override
	public DevBindingInfo[] newArray(int size) {
		return new DevBindingInfo[size];
	}

}
