/*
 * Names every GVAP command and maps between the enum constant and the word in a frame's first
 * line; Parcel transport sends only the ordinal.
 */
package com.zaldefen.ulife.gvap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Commands of the GVAP protocol. On the wire a command is its name without the "CMD_" prefix,
 * e.g. CMD_GET_DEVLIST is "GET_DEVLIST".
 */
public enum GvapCommand implements Parcelable {
	CMD_LOGIN, CMD_REGISTER, CMD_BIND, CMD_UNBIND, CMD_UPDATE_DEVINFO, CMD_CHANGE_PASSWORD,
	CMD_GET_DEVINFO, CMD_GET_DEVLIST, CMD_GET_DEVSTATUS, CMD_GET_PUBLIST, CMD_GET_SHARED_DEVS,
	CMD_GET_SHARED_USERS, CMD_GET_MESSAGE, CMD_GET_VERSIONS, CMD_GET_USRINFO, CMD_UPDATE_USERINFO,
	CMD_SHARE_DEVS, CMD_REPLY_SHARE, CMD_NOTIFY_DEVBOUND, CMD_NOTIFY_SHARE, CMD_NOTIFY_ALARM, UNKNOWN;

	public String wireName() {
		// UNKNOWN has no prefix and is sent as is, so fromWire("UNKNOWN") also gives UNKNOWN.
		return name().startsWith("CMD_") ? name().substring(4) : name();
	}

	/** UNKNOWN for a word that names no command. */
	public static GvapCommand fromWire(String word) {
		// Linear scan over all constants; matching is exact and case sensitive, e.g. "login" gives
		// UNKNOWN.
		for (GvapCommand c : values()) {
			if (c.wireName().equals(word)) {
				return c;
			}
		}
		return UNKNOWN;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both sides must share the same constant order, since only the ordinal is written; an
		// out-of-range ordinal reads back as UNKNOWN.
		dest.writeInt(ordinal());
	}

	public static final Parcelable.Creator<GvapCommand> CREATOR = new Parcelable.Creator<GvapCommand>() {
		public GvapCommand createFromParcel(Parcel in) {
			int i = in.readInt();
			return i >= 0 && i < values().length ? values()[i] : UNKNOWN;
		}

		public GvapCommand[] newArray(int size) {
			return new GvapCommand[size];
		}
	};
}
