/*
 * Parcelable command sent through the remote commander, carrying a GVAP command, a cseq tag used
 * to match the reply, and a device id. Fields default to UNKNOWN and empty strings. writeToParcel
 * and readFromParcel use the same order (cmd, cseq, deviceId), so changing one requires changing
 * the other.
 */
package com.zaldefen.ulife;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldefen.ulife.gvap.GvapCommand;

public class RemoteCmd implements Parcelable
{
	private GvapCommand cmd = GvapCommand.UNKNOWN;
	private String deviceId = "";
	private String cseq = "";

	/**
	 * Android uses this to rebuild instances from a parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<RemoteCmd> CREATOR = new Parcelable.Creator<RemoteCmd>()
	{
		public RemoteCmd createFromParcel(Parcel in)
		{
			return new RemoteCmd(in);
		}

		public RemoteCmd[] newArray(int size)
		{
			return new RemoteCmd[size];
		}
	};

	public RemoteCmd(Parcel in)
	{
		readFromParcel(in);
	}

	public RemoteCmd(GvapCommand _cmd)
	{
		cmd = _cmd;
	}

	public int describeContents()
	{
		return 0;
	}

	public GvapCommand getCommandId()
	{
		return cmd;
	}

	public String getCseq()
	{
		return cseq;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void readFromParcel(Parcel in)
	{
		// The command is read as a Parcelable with its own class loader, so GvapCommand must
		// itself implement Parcelable.
		cmd = in.readParcelable(GvapCommand.class.getClassLoader());
		cseq = in.readString();
		deviceId = in.readString();
	}

	public void setCommandId(GvapCommand _cmd)
	{
		cmd = _cmd;
	}

	public void setCseq(String seq)
	{
		cseq = seq;
	}

	public void setDeviceId(String serial)
	{
		deviceId = serial;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(RemoteCmd.class.getSimpleName());
		sb.append(": cmd=").append(cmd);
		sb.append(", cseq=").append(cseq);
		sb.append(", d=").append(deviceId);

		return sb.toString();
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(cmd, flags);
		dest.writeString(cseq);
		dest.writeString(deviceId);
	}
}
