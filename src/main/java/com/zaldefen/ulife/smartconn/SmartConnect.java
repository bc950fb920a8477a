/*
 * Drives a native IoTManagerNative that sends Wi-Fi credentials for smart connection, through a
 * single enum instance with static shared state. init creates the native object lazily and turns
 * isLoaded off on the first exception, after which init, start and stop all return -1. start
 * validates the context and SSID, requires Wi-Fi enabled and a non-empty scan list, and then calls
 * StartSmartConnection. release stops the connection and drops the native object, so the next
 * start calls init again.
 */
package com.zaldefen.ulife.smartconn;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.zaldefen.sdk.debug.dbg;

import java.util.List;

import mediatek.android.IoTManager.IoTManagerNative;

public enum SmartConnect
{
  api;
  /**
   * Only ever set to false, so one failed init disables the class for the rest of the process.
   */
  private static volatile boolean isLoaded = true;

  private static IoTManagerNative mIoTManager = null;

  public int init()
  {
    int ret = -1;
    try
    {
      if (isLoaded)
      {
        if (mIoTManager == null)
        {
          mIoTManager = new IoTManagerNative();
        }

        if (isLoaded && mIoTManager != null)
          ret = mIoTManager.InitSmartConnection();
      }
    } catch (Exception e)
    {
      dbg.e(e);
      e.printStackTrace();
      isLoaded = false;
    }

    return ret;
  }

  public void release()
  {
    stop();
    mIoTManager = null;
  }

  public int start(Context context, String ssid, String psk, String bssid)
  {
    return start(context, ssid, psk, null, bssid);
  }

  public int start(Context parent, String ssid, String psk, String extraData,
      String apBssid)
  {
    if (!isLoaded)
    {
      return -1;
    }
    if (mIoTManager == null)
    {
      init();
      if (!isLoaded)
      {
        return -1;
      }
    }

    if (parent == null)
    {
      return -1;
    }

    if (ssid == null)
    {
      return -2;
    } else
    {
      // Removes one pair of surrounding double quotes, so a quoted home becomes home. An SSID that
      // is empty after stripping returns -3.
      if (ssid.startsWith("\"") && ssid.endsWith("\""))
      {
        ssid = ssid.substring(1, ssid.length() - 1);
      }
      if (ssid.length() == 0)
      {
        return -3;
      }
    }

    // Without apBssid, the broadcast address is passed as bssid.
    String bssid = apBssid == null ? "FF:FF:FF:FF:FF:FF" : apBssid;

    WifiManager wm = (WifiManager) parent.getSystemService(Context.WIFI_SERVICE);
    if (!wm.isWifiEnabled())
    {
      return -5;
    }

    List<ScanResult> m_ScanResults = wm.getScanResults();
    if (m_ScanResults != null && m_ScanResults.size() != 0)
    {
      int size = m_ScanResults.size();

      for (int i = 0; i < size; ++i)
      {
        ScanResult curtAP = m_ScanResults.get(i);

        if (curtAP.SSID.equals(ssid))
        {
          boolean WPAIsEA = curtAP.capabilities.contains("WPA-EAP");
          boolean WPA2IsEA = curtAP.capabilities.contains("WPA2-EAP");
          if (!curtAP.capabilities.contains("WEP")
              || (WPAIsEA && WPA2IsEA) || WPA2IsEA || WPAIsEA)
          {
            // 加密方式检测结果未使用
          }
        }
      }

      // A null extraData is passed to the native call as an empty char array.
      char[] pws = extraData == null ? "".toCharArray() : extraData.toCharArray();
      return mIoTManager.StartSmartConnection(ssid, psk, pws, bssid,
          (byte) 2);
    }

    return -6;
  }

  public int stop()
  {
    if (!isLoaded || mIoTManager == null)
    {
      return -1;
    }

    return mIoTManager.StopSmartConnection();
  }

}
