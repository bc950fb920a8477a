/*
 * Runs a HandlerThread that repeatedly asks the LocalService to search the local network until the
 * device with the given ID appears in the local device list. startToScan starts the thread if
 * needed, resets any earlier scan, initializes the service on the list, registers as list listener
 * and posts the first message. ScanHandler then searches every 3 seconds while isRescanNeeded
 * holds. onListUpdate marks the target found and notifies the listener, which ends the rescans,
 * and release and stopScanning both tear down and quit the thread.
 */
package com.zaldefen.ulife.ui;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.data.Device;
import com.zaldefen.ulife.data.DeviceList;
import com.zaldefen.ulife.data.DeviceListListener;
import com.zaldefen.ulife.gvap.LocalService;

public class ApCamScaner
    extends
      HandlerThread
    implements DeviceListListener
{
  public volatile boolean isTargetDeviceFound = false;
  private OnApCameraFoundListener mListener;
  private LocalService localSvr;
  private DeviceList localList;
  private String devId;
  private volatile boolean isKeepScanning = false;
  private ScanHandler handler;

  public static interface OnApCameraFoundListener
  {
    public void onApCameraFound(Device dev);
  }

  public ApCamScaner(AppData app, String deviceId, OnApCameraFoundListener listener)
  {
    super("ap-cam-disconver-t");
    localSvr = app.getLocalService();
    localList = app.getLocalList();
    // Without an app-level list a private list is used, so devices found then are not visible
    // through AppData.
    if (localList == null)
    {
      localList = new DeviceList();
    }
    this.devId = deviceId;
    this.mListener = listener;
    dbg.i("ap-cam-disconver-t-devicid=>" + devId);
  }

  private void tryStop()
  {
    isKeepScanning = false;
    if (handler != null)
    {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }

    if (localList != null)
    {
      localList.removeListener(ApCamScaner.this);
    }

    // Releases the service obtained from AppData whenever it is initialized.
    if (localSvr.isInit())
    {
      dbg.i("apcam------local svr release");
      localSvr.release();
    }
  }

  public LocalService getLocalService()
  {
    return localSvr;
  }

  public boolean isRescanNeeded()
  {
    return (isKeepScanning && !isTargetDeviceFound);
  }

  @Override
  public void onListUpdate()
  {
    // Iterates under the list's lock. Only the first matching device triggers the callback, which
    // runs while the lock is held.
    synchronized (localList)
    {
      for (Device device : localList)
      {
        dbg.i("local-camera-svr------list update: " + devId);
        if (devId != null && devId.equals(device.getID()))
        {
          isTargetDeviceFound = true;
          if (mListener != null)
          {
            mListener.onApCameraFound(device);
          }
          break;
        }

      }
    }
  }

  public void release()
  {
    tryStop();
    quit();
  }

  public void search()
  {
    if (localSvr != null && localSvr.isInit())
    {
      dbg.i("zaldefen------discover..: " + devId);
      localSvr.search();
    }
  }

  public void startToScan()
  {
    if (!isAlive())
    {
      start();
    }
    // Resetting first clears pending messages, the old handler and listener registration, and
    // releases the service, so each call starts from a released state before re-initializing.
    tryStop();
    isKeepScanning = true;
    if (!localSvr.isInit())
    {
      localSvr.init(localList);
    }
    localList.addListListener(this);
    if (handler == null)
    {
      // Bound to this thread's looper. getLooper waits until the started thread has prepared one,
      // which is why start comes first.
      handler = new ScanHandler(ApCamScaner.this);
    }
    handler.sendEmptyMessage(0);
  }

  public void stopScanning()
  {
    tryStop();
    quit();
  }

  static class ScanHandler extends Handler
  {
    private ApCamScaner mScanner;

    public ScanHandler(ApCamScaner scanner)
    {
      super(scanner.getLooper());
      this.mScanner = scanner;
    }

    @Override
    public void handleMessage(Message msg)
    {
      if (mScanner.isRescanNeeded())
      {
        mScanner.search();
        // Reschedules itself only while rescanning is needed. Once the target is found or scanning
        // stops, the 3000 ms chain ends.
        this.sendEmptyMessageDelayed(0, 3 * 1000);
      }
    }

  }
}
