/*
 * Lets Parcel rebuild a GvapEvent through its Parcel constructor and create typed arrays of the
 * requested size.
 */
package com.zaldefen.ulife.gvap;

import android.os.Parcel;
import android.os.Parcelable;

class GvapEventCreator implements Parcelable.Creator<GvapEvent> {
	public GvapEvent createFromParcel(Parcel in) {
		return new GvapEvent(in);
	}

	public GvapEvent[] newArray(int size) {
		return new GvapEvent[size];
	}
}
