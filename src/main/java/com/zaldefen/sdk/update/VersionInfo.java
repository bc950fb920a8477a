/*
 * Carries one release's name, version, download URL, size, MD5 and description as a Parcelable
 * intent extra, passed between the checker, the service and the result activity. Also defines the
 * byte error codes the checker reports, and ErrorCode pairs each code with a short text used in
 * log output.
 */
package com.zaldefen.sdk.update;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfo implements Parcelable
{
	public static final byte ERR_UNKNOWN = -1;
	
	public static final byte ERR_CURRENT_NEWEST = 0x10; // local newest
	public static final byte ERR_INVALID_VER 		= 0x11;
	public static final byte ERR_IO_EXCEPTION 	= 0x12;
	public static final byte ERR_JSON_PARSE_FAILED = 0x13;
	public static final byte ERR_NET_UNREACHABLE 	= 0x14;
	public static final byte ERR_PROTOCOL_EXCEPTION= 0x15;
	public static final byte ERR_SVR_NO_APK 		  = 0x16;
	
   public enum ErrorCode {
   	CURRENT_NEWEST ("local-newest", ERR_CURRENT_NEWEST),
   	INVALID_VER("invalid-version", ERR_INVALID_VER),
   	IO_EXCEPTION("io_exception", ERR_IO_EXCEPTION),
   	JSON_PARSE_FAILED("json-parse-failed", ERR_JSON_PARSE_FAILED),
   	NET_UNREACHABLE("net-unreachable", ERR_NET_UNREACHABLE),
   	PROTOCOL_EXCEPTION("protocal-exception", ERR_PROTOCOL_EXCEPTION),
   	SVR_NO_APK("no-apk-onsvr", ERR_SVR_NO_APK),
   	UNKNOWN ("unknown",	ERR_UNKNOWN)
   	;
   	ErrorCode(String desc, byte code) {
   		this.DESC = desc;
   		this.CODE = code;
   	}
   	public String DESC;
   	public byte CODE;
   	/**
   	 * Maps a byte code to its enum constant; any unlisted value, including ERR_UNKNOWN (-1), falls
   	 * to UNKNOWN.
   	 */
   	public static ErrorCode parse(byte code) {
   		switch (code) {
			case ERR_CURRENT_NEWEST:
				return ErrorCode.CURRENT_NEWEST;
			case ERR_INVALID_VER:
				return ErrorCode.INVALID_VER;
			case ERR_IO_EXCEPTION:
				return ErrorCode.IO_EXCEPTION;
			case ERR_JSON_PARSE_FAILED:
				return ErrorCode.JSON_PARSE_FAILED;
			case ERR_NET_UNREACHABLE:
				return ErrorCode.NET_UNREACHABLE;
			case ERR_PROTOCOL_EXCEPTION:
				return ErrorCode.PROTOCOL_EXCEPTION;
			case ERR_SVR_NO_APK:
				return ErrorCode.SVR_NO_APK;
			default: return ErrorCode.UNKNOWN;
			}
   	}
   }
   
   public String appName = null;
   /**
    * Stays 0 unless set; VersionChecker replaces non-positive values with its default.
    */
   public long   apkSize;
   public String appVersion;
   public String apkUrl;
   public String desc;
   public String appMD5;

   

   public VersionInfo() {}
   public VersionInfo(Parcel in) {  
      readFromParcel(in);  
   }  

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * The field order here must match readFromParcel exactly. apkSize is the fourth value, written
    * as a long, and reordering or retyping a field in only one method would misread every later
    * field.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeString(appName);
      dest.writeString(appVersion);
      dest.writeString(apkUrl);
      dest.writeLong(apkSize);
      dest.writeString(appMD5);
      dest.writeString(desc);
   }
   
   
   public void readFromParcel(Parcel source) {
      appName = source.readString();
      appVersion = source.readString();
      apkUrl = source.readString();
      apkSize = source.readLong();
      appMD5 = source.readString();
      desc = source.readString();
   }
   
   /**
    * getParcelableExtra rebuilds instances through this static CREATOR, which hands the parcel to
    * the Parcel constructor.
    */
   public static final Parcelable.Creator CREATOR = new Creator() {
      @Override
      public VersionInfo[] newArray(int size) {
         return new VersionInfo[size];
      }
      @Override
      public VersionInfo createFromParcel(Parcel source) {
         return new VersionInfo(source);
      }
   };

   /**
    * apkSize is left out of this string.
    */
   @Override
   public String toString() {
      return String.format("%s: name=%s, ver=%s, url=%s, md5=%s, desc=%s", 
            VersionInfo.class.getSimpleName(),
            appName, appVersion, apkUrl, appMD5, desc);
   }

}
