/*
 * Carries an action, a command and two optional packages (request and attach) across Android
 * parcels, and passes events to listeners through GvapEventListener. writeToParcel and
 * readFromParcel handle the four fields in the same order: action, command, request, attach. Each
 * step is wrapped on its own, so a failure is logged and the later fields are still processed.
 */
package com.zaldefen.ulife.gvap;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldefen.sdk.debug.dbg;

public class GvapEvent implements Parcelable {
	private GvapAction action;
	private GvapCommand command;
	private GvapPackage request;
	private GvapPackage attach;

	public GvapEvent() {
		this.action = GvapAction.UNKNOWN_ERROR;
		this.command = GvapCommand.UNKNOWN;
	}

	public GvapEvent(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Leaves command null, so getCommandID reports GvapCommand.UNKNOWN.
	 */
	public GvapEvent(GvapAction action) {
		this.action = action;
	}

	public GvapPackage attach() {
		return this.attach;
	}

	public void attach(GvapPackage attach) {
		this.attach = attach;
	}

	@Override
	public int describeContents() {
		return 0x10002;
	}

	/**
	 * Falls back to UNKNOWN_ERROR when action is null, for example after this class's Parcel
	 * constructor failed to read it.
	 */
	public GvapAction getAction() {
		if (this.action == null) {
			return GvapAction.UNKNOWN_ERROR;
		}
		return this.action;
	}

	public GvapCommand getCommandID() {
		if (this.command == null) {
			return GvapCommand.UNKNOWN;
		}
		return this.command;
	}

	public GvapPackage getRequest() {
		return this.request;
	}

	public static final Parcelable.Creator<GvapEvent> CREATOR = new GvapEventCreator();

	/**
	 * The order of reads must match writeToParcel, because Parcel values are read by position.
	 */
	public void readFromParcel(Parcel in) {
		dbg.d("===========start reading====");
		try {
			action = (GvapAction) in.readParcelable(GvapAction.class
					.getClassLoader());
			dbg.i("action=" + action);
		} catch (Exception e) {
			dbg.e("err=" + e);
		}
		try {
			command = (GvapCommand) in.readParcelable(GvapCommand.class
					.getClassLoader());
			dbg.i("cmd=" + command);
		} catch (Exception e) {
			dbg.e("read command", e);
		}

		try {
			// request is assigned before getExtraInfo is called, so a null package read stays null
			// and the resulting exception only reaches the log.
			request = (GvapPackage) in.readParcelable(GvapPackage.class
					.getClassLoader());
			dbg.d("request:", request.getExtraInfo());
		} catch (Exception e) {
			dbg.e("read request", e);
		}

		try {
			attach = (GvapPackage) in.readParcelable(GvapPackage.class
					.getClassLoader());
			dbg.d("response:", attach.getExtraInfo());
		} catch (Exception e) {
			dbg.e("read attach", e);
		}
	}

	public void setAction(GvapAction action) {
		this.action = action;
	}

	public void setCommandID(GvapCommand commandID) {
		this.command = commandID;
	}

	public void setRequest(GvapPackage pkg) {
		this.request = pkg;
	}

	/**
	 * A null package is written as a null parcelable, which readFromParcel reads back as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dbg.d("===========  start writing====");

		dbg.i("action: " + action);
		dbg.i("commandID: " + command);
		dbg.d("request:", (request == null) ? null : request.getExtraInfo());
		dbg.d("response:", (attach == null) ? null : attach.getExtraInfo());

		try {
			// flags are passed unchanged to each nested write.
			dest.writeParcelable(action, flags);
		} catch (Exception e) {
			dbg.e("err=" + e);
		}

		try {
			dest.writeParcelable(command, flags);
		} catch (Exception e) {
			dbg.e("err=" + e);
		}

		try {
			dest.writeParcelable(request, flags);
		} catch (Exception e) {
			dbg.e("err=" + e);
		}

		try {
			dest.writeParcelable(attach, flags);
		} catch (Exception e) {
			dbg.e("err=" + e);
		}

	}

	public interface GvapEventListener {
		void onGvapEvent(GvapEvent event);
	}

}
