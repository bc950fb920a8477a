/*
 * Lists the outcome kinds of a server operation, each with display text that toString returns. A
 * value travels in a Parcel as its ordinal, and CREATOR rebuilds it, turning unreadable data into
 * UNKNOWN_ERROR.
 */
package com.zaldefen.ulife.gvap;

import android.os.Parcel;
import android.os.Parcelable;

public enum GvapAction implements Parcelable {
	UNKNOWN_ERROR("Unkonwn Error"), SERVER_REQUEST("Server Request"), OPERATION_SUCCESS(
			"Operation Success"), OPERATION_FAILED("Operation Failed"), OPERATION_TIMEOUT(
			"Operation Timeout"), CONNECTION_RESET(
			"Connection Has Been Reset"), CONNECT_TIMEOUT("Connect Timeout"), CONNECT_FAILED(
			"Connect Failed"), NETWORK_ERROR("Network Error"), NETWORK_SUCCESS(
			"Network Success");;

	public final String description;

	GvapAction(String description) {
		this.description = description;
	}

	/**
	 * Matches on the display text, not the constant name, because toString is overridden. Null or
	 * unmatched text gives UNKNOWN_ERROR.
	 */
	public static GvapAction getValue(String str) {
		for (GvapAction a : GvapAction.values()) {
			if (a.toString().equals(str)) {
				return a;
			}
		}
		return UNKNOWN_ERROR;
	}

	@Override
	public String toString() {
		return description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the ordinal is written, so reordering the constants changes what a parcel written
		// earlier decodes to.
		dest.writeInt(this.ordinal());
	}

	public static GvapAction readFromParcel(Parcel in) {
		try {
			return GvapAction.values()[in.readInt()];
		} catch (Exception e) {
		}
		return UNKNOWN_ERROR;
	}

	public static final Parcelable.Creator<GvapAction> CREATOR = new Parcelable.Creator<GvapAction>() {
		public GvapAction createFromParcel(Parcel in) {
			return GvapAction.readFromParcel(in);
		}

		public GvapAction[] newArray(int size) {
			return new GvapAction[size];
		}
	};
}
