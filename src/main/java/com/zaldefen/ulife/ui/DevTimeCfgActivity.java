/*
 * Lets the user send the phone's current date and time to a connected device and reports the
 * result. Each onResume fetches the TransmitStreamService from the app and registers this activity
 * as its listener. The lock button then formats the local time, calls setSystemTime and shows a
 * progress dialog. Transmit events reach transmitEvent and are posted to a TransmitHandler. They
 * come back on that handler's thread as transmitEventACK or transmitEventTimeOut, and either one
 * closes the dialog and shows a toast.
 */
package com.zaldefen.ulife.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.media.SSPPackage;
import com.zaldefen.ulife.media.SSPPackage.SspKey;
import com.zaldefen.ulife.media.TransmitCommand;
import com.zaldefen.ulife.media.TransmitEvent;
import com.zaldefen.ulife.media.TransmitStreamService;
import com.zaldefen.ulife.media.TransmitStreamService.ConnectSuccessListener;
import com.zaldefen.ulife.media.TransmitStreamService.TransmitEventListener;

/**
 * 时间校准界面
 */
public class DevTimeCfgActivity extends BaseTitleBarActivity implements ConnectSuccessListener,
        TransmitEventListener {

    /**
     * Message codes posted to mHandler. They must equal the values TransmitHandler switches on, or
     * posted events are dropped.
     */
    private static final int MSG_TRANSMIT_DONE = 3;
    private static final int MSG_TRANSMIT_TIMEOUT = 4;

    /**
     * Created on the first lock click and reused after that. Both the ACK path and the timeout
     * path cancel it.
     */
    private ProgressDialog mLoadingDlg;

    /**
     * Built with the no-argument Handler constructor during field setup, so it is bound to the
     * looper of the thread that constructs the activity, and handleMessage runs there.
     */
    private Handler mHandler = new TransmitHandler(this);
    public Button lockinTime;
    Context context;
    /**
     * TransmitHandler sets this to the last package that arrived as MSG_TRANSMIT_DONE.
     */
    SSPPackage switchStatePackage;
    private DatePicker datePicker1;
    private TimePicker timePicker1;
    private View timeEntryView;
    private View dateEntryView;
    // TransmitStreamService
    private TransmitStreamService transSvr;
     ContentResolver cv;
    @Override
    public void connectSuccess() {

    }

    /**
     * TransmitHandler calls this for MSG_TRANSMIT_TIMEOUT. The package is only passed through; the
     * method closes the dialog and shows the timeout message.
     */
    final void transmitEventTimeOut(SSPPackage pack) {
        dbg.d("超时包");

        if (null != mLoadingDlg) {
            mLoadingDlg.cancel();
        }
        showMyToast(R.string.dev_time_lock_timeout);
    }

    /**
     * Reads the SSID of the current Wi-Fi connection. Returns true only when the SSID is exactly
     * 22 characters long and characters 1 to 4 read "idvr", so the first character is skipped.
     * Without connection info the empty SSID fails the length test.
     */
    public boolean IsApMode() {
        String ssidStr = "";
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiManager.getWifiState();
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            ssidStr = info.getSSID();
        }
        if (ssidStr != null && ssidStr.length() == 22
                && ssidStr.substring(1, 5).equals("idvr")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. This switch then reacts only to the back button
        // and the lock button.
        super.onClick(v);
        Time t = null;
        int year, month, day, hour, minute, second;
        String timeStr = null;
        String dateStr = null;
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_date_lock:
                // With no service, because onResume found none, the click does nothing and no
                // dialog appears.
                if (transSvr == null) {
                    break;
                }
                t = new Time();
                t.setToNow();// 取得系统时间。
                year = t.year;
                // Time.month is zero-based, so adding 1 gives the calendar month: 2 becomes 3 and
                // is written as "03".
                month = t.month + 1;
                day = t.monthDay;
                hour = t.hour;
                minute = t.minute;
                second = t.second;
                // Both strings are zero-padded digits: hour 9, minute 7, second 5 gives "090705".
                // The date joins year, month and day into eight characters for a four-digit year.
                timeStr = String.format("%02d%02d%02d", hour, minute, second);
                dateStr = String.format("%d%02d%02d", year, month, day);
                dbg.i("datesss data:" + dateStr);
                dbg.i("datesss time:" + timeStr);
                // Starts the send. The answer arrives later through transmitEvent, so the dialog
                // below stays open until an ACK with the time sub-command or a timeout closes it.
                transSvr.setSystemTime(dateStr, timeStr);
                if (mLoadingDlg == null) {
                    mLoadingDlg = ProgressDialog.show(this, "", "");
                    // Cancelable, so the user can dismiss the dialog if no answer comes.
                    mLoadingDlg.setCancelable(true);
                } else {
                    mLoadingDlg.show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_sync);

        final RelativeLayout mainView = (RelativeLayout) findViewById(R.id.main_layout_all);

        // Puts the inherited title bar into this layout's root view before its title text is set.
        mainView.addView(barView);
        txtTitle.setText(R.string.dev_time_cfg_title);

        lockinTime = (Button) findViewById(R.id.txt_date_lock);
        lockinTime.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched and registered on each resume, so this activity becomes the service's listener
        // again whenever it returns to the front. A null service leaves the lock button inert.
        transSvr = app.getTransmitStreamService();
        System.out.println("nret  transSvr" + transSvr);
        if (transSvr != null) {
            transSvr.setConnectListener(this);
            transSvr.setTransmitEnventListener(this);
        }
    }

    public void showMyToast(int strId) {
        Toast.makeText(this, strId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void transmitEvent(TransmitEvent event) {
        dbg.d("event:" + event);
        // Only CMD_TIME_OUT counts as a timeout. Every other command is posted as
        // MSG_TRANSMIT_DONE and filtered by sub-command later in transmitEventACK. Posting to
        // mHandler moves the dialog and toast work onto the handler's thread.
        if (event.getCommand().CODE == TransmitCommand.CMD_TIME_OUT.CODE) {
            System.out.println("nret 发送超时");
            SSPPackage pack = event.getAttach();
            Message msg = mHandler.obtainMessage(MSG_TRANSMIT_TIMEOUT, pack);
            mHandler.sendMessage(msg);

            return;
        } else {
            System.out.println("nret 发送完成");
            SSPPackage pack = event.getAttach();
            Message msg = mHandler.obtainMessage(MSG_TRANSMIT_DONE, pack);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Acts only on packages whose SUB_COMAND is the system-time ACK; any other package leaves the
     * dialog open. A "Ret" of 1 shows success, and any other value shows failure.
     */
    public void transmitEventACK(SSPPackage pack) {
        System.out.println("nRet pack " + pack);

        int subCommand = pack.getSspIntParam(SspKey.SUB_COMAND);
        int nRet = pack.getIntegerParam("Ret");

        if (subCommand == TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_TIME_ACK.CODE) {
            if (nRet == 1) {
                if (null != mLoadingDlg) {
                    mLoadingDlg.cancel();
                }
                showMyToast(R.string.SetSuccess);
            } else {
                if (null != mLoadingDlg) {
                    mLoadingDlg.cancel();
                }
                showMyToast(R.string.SetFail);
            }
        }
    }

}
