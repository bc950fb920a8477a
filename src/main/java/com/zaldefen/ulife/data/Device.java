/*
 * Represents one camera, known either from the local network through DeviceLocalInfo or from the
 * cloud service through DeviceUlifeInfo. getID, getPlayURL and getSnapImage all check localInfo
 * before ulifeInfo, so once a LAN packet has set localInfo the device plays from the address
 * worked out in setLocalInfo. The snapshot thumbnail is cached in a soft reference together with
 * the file's last-modified time. It is decoded again only when the file changes or the bitmap has
 * been reclaimed.
 */
package com.zaldefen.ulife.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class Device {

	private DeviceLocalInfo localInfo;
	private DeviceUlifeInfo ulifeInfo;
	
	final int DEV_TYPE_LAN = 1;
	
	private String playIP;
	
	private int videoStream = 1;
	private SoftReference snapBitmap = null;
	/**
	 * -1 never equals a real file time, so the first call always decodes the file.
	 */
	private long mThumbLastModified = -1;

	/**
	 * 获取相机的IP地址
	 * 
	 * @return
	 */
	private String getPlayIP()
	{
		return playIP;
	}
	
	/**
	 * get device id
	 * @return device id
	 */
	public String getID()	{
		String devid = null;
		
		if (localInfo != null)	{	
			devid = localInfo.getCamSerial();
		} else if (ulifeInfo != null) {
			devid = ulifeInfo.getDeviceID();
		} 
		
		// A device with neither info set, or with a null id, gets an empty string instead of null.
		if (devid == null) {
            devid = "";
		} else {
			// remove blank space from head and tail
			devid = devid.trim();
		}
		
		return devid;
	}
	
	public DeviceLocalInfo getLocalInfo() {
		return this.localInfo;
	}
	
	// local play IP if found on LAN, otherwise data_url when online
	public String getPlayURL()
	{
		// Returns null when there is no local info and the cloud status is not 2, or when neither
		// info is set.
		String url = null;
		if(localInfo != null)
		{
			url = getPlayIP();
		}
		else if(ulifeInfo != null && ulifeInfo.getStatus() == 2)
		{
			url = ulifeInfo.getDataURL();
		}
		
		return url;
	}
	
	// returns the cached or decoded snapshot bitmap, or the default thumb resource id
	public Object getSnapImage(ImageCallback callback, int position)
	{
		int ThumbResID = R.drawable.pic_7f0200bf;
		String snapDir = new StringBuilder().append(AppData.getWorkingPath()).append("snapshot").append(File.separator).toString();
	
		// The default is the drawable resource id boxed as an Integer; callers get a Bitmap only
		// when a snapshot file exists and decodes.
		Object ret = ThumbResID;
		if(snapDir != null && snapDir.length() > 0)
		{
			String devId = "";
			if(localInfo != null) 
			{
				devId = localInfo.getCamSerial();
			}
			else if(ulifeInfo != null)
			{
				devId = ulifeInfo.getDeviceID();
			}
			
			String imgFile = new StringBuilder().append(snapDir).append(devId).append(".jpg").toString();
			File fImgFile = new File(imgFile);
			if(fImgFile.exists())
			{
				Bitmap bmp = null;
				if(snapBitmap != null)
				{
					bmp = (Bitmap) snapBitmap.get();					
					// The cached bitmap is reused only if the file time still matches and the soft
					// reference has not been cleared; otherwise the file is decoded again below.
					if(mThumbLastModified == fImgFile.lastModified())
					{
						if(bmp != null)
						{
							ret = bmp;
							return ret;  // exit if loaded		
						}
					}
					else									// if thumb updated, need to reload the thumb.
					{
						snapBitmap.clear();
					}
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 uses two bytes per pixel instead of four, halving the memory each
				// thumbnail takes.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
                options.inInputShareable = true;
				
				try
				{					
                    bmp = BitmapFactory.decodeFile(imgFile, options);
                	if(bmp != null)
                	{
                		snapBitmap = new SoftReference(bmp);
                		ret = snapBitmap.get();
                	}
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
					// On out-of-memory the default resource id is returned and the stored time is
					// left unchanged, so the next call tries to decode again.
					return ret;
				}
				
				try
				{
                    // The time is stored only after a decode attempt, so a later call with an
                    // unchanged file can take the cached path above.
                    mThumbLastModified = fImgFile.lastModified();                // store modified time for diff.
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	public DeviceUlifeInfo getUlifeInfo() {
		return this.ulifeInfo;
	}
	
	public int getVideoStream() {
		return videoStream;
	}

	public void setDevStatus(int status, String url)
	{
		if(ulifeInfo != null)
		{
			ulifeInfo.setStatus(status);
			// A value such as a;b sets the data URL to a and the DDNS URL to b, while a; leaves
			// the DDNS URL as it was because split drops the trailing empty part. url must not be
			// null when ulifeInfo is set.
			if(url.contains(";"))
			{
				String []arr = url.split(";");
				ulifeInfo.setDataURL(arr[0]);
				if(arr.length > 1)
				{
					ulifeInfo.setDdnsURL(arr[1]);
				}
			}
			else
			{
				ulifeInfo.setDataURL(url);
			}
		}
	}
	
	public void setLocalInfo(DeviceLocalInfo info)	{
		this.localInfo = info;
	}
	/**
	 * @param info
	 * @param remoteAddr
	 * 根据收到的包的来源地址确定播放IP
	 */
	public void setLocalInfo(DeviceLocalInfo info, SocketAddress remoteAddr)
	{
		Log.d("Device","setLocalInfo " + info.getCamSerial());
		this.localInfo = info;

		// remoteAddr must be an InetSocketAddress; the packet's source address is compared as a
		// dotted string.
		String sRemoteAddr= ((InetSocketAddress)remoteAddr).getAddress().getHostAddress();

		Log.d("Device","Remote:"+sRemoteAddr+" Lan:"+localInfo.getDeviceIP()+" Wifi:"+localInfo.getWiFiIP());
		// A source that matches the reported wired or Wi-Fi address is used directly for playback.
		if(localInfo.getDeviceIP().equals(sRemoteAddr) || localInfo.getWiFiIP().equals(sRemoteAddr))
        {
            playIP = sRemoteAddr;
        }
		else
		{
			//192.168.100.100作为softAP的默认IP
			if(sRemoteAddr.equals("192.168.100.100"))
			{
				playIP = sRemoteAddr;
			}
			else
			{
				//使用摄像机的返回内网IP
				playIP = this.localInfo.getDeviceIP().replaceAll(".*(\\d{3}(\\.\\d{1,3}){3}).*", "$1");
			}
			
		}
	}
	
	public void setUlifeInfo(DeviceUlifeInfo info) {
		this.ulifeInfo = info;
	}
	
	public void setVideoStream(int stream) {
		this.videoStream = stream;
	}
	
	@Override
	public String toString() {
		// Shows the cloud status and data URL only when cloud info is set.
		return (ulifeInfo != null ?
				new StringBuilder().append(Device.class.getSimpleName())
				.append(": ").append(this.ulifeInfo.getStatus())
				.append(", ").append(this.ulifeInfo.getDataURL())
				.toString() : Device.class.getSimpleName());
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, int position);
	}
}
