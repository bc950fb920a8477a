/*
 * Shows and edits the settings of one camera in a pull-to-refresh grid, using one of two row
 * layouts picked from the device id's serial prefix. onCreate reads the intent extras, sets the
 * device-type flags and builds the adapter, and registers for stream events. onResume re-registers
 * and calls onRefresh, which asks the device for its settings. The device's reply comes back
 * through transmitEvent and handleUiMessage and is written into static flags that getView reads to
 * set each switch. Switch changes go straight to TransmitStreamService setters. Rename and unbind
 * requests go through GVAPService, whose results come back as GvapEvents that are turned into
 * message codes and handled in handleUiMessage.
 */
package com.zaldefen.ulife.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.Wifi;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.gvap.GVAPService;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapEvent;
import com.zaldefen.ulife.gvap.GvapPackage;
import com.zaldefen.ulife.media.SSPPackage;
import com.zaldefen.ulife.media.TransmitCommand;
import com.zaldefen.ulife.media.TransmitEvent;
import com.zaldefen.ulife.media.TransmitStreamService;
import com.zaldefen.utils.WiFiUtils;
import com.zaldefen.widget.MySwitch;
import com.zaldefen.widget.PullToRefreshBase;
import com.zaldefen.widget.PullToRefreshGridView;
import com.zaldefen.widget.SlideSwitch;
import com.zaldefen.widget.SlideSwitch.OnSwitchChangedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens both to the account server (GvapEvent) and to the device stream (TransmitStreamService),
 * so server replies and device replies both end in handleUiMessage. Every new message code must
 * stay distinct from the ones already in use.
 */
public class DeviceSetActivity extends BaseTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GvapEvent.GvapEventListener, TransmitStreamService.ConnectSuccessListener, TransmitStreamService.TransmitEventListener, PullToRefreshBase.OnRefreshListener {
    /**
     * Row positions of the iBaby layout. BB_ITEM_COUNT, 13, is also the index of the trailing
     * device-information row that initiBaby adds for a device the user owns.
     */
    private static final int BB_ITEM_COUNT = 13;
    private static final int BB_ITEM_DEVNAME = 0;
    private static final int BB_ITEM_OKS = 1;
    private static final int BB_ITEM_MOTION_DTC = 2;
    private static final int BB_ITEM_LOOP_REC = 3;
    private static final int BB_ITEM_NIGHTVISION = 4;
    private static final int BB_ITEM_WDR = 5;
    private static final int BB_ITEM_TEMP_ALARM = 6;
    private static final int BB_ITEM_TOGGLE_MIRROR = 7;
    private static final int BB_ITEM_TOGGLE_FLIP = 8;
    private static final int BB_ITEM_IMG_QUALITY = 9;
    private static final int BB_ITEM_VIDEO_LEN = 10;
    private static final int BB_ITEM_APPEASE_MUSIC = 11;
    private static final int BB_ITEM_SHARED_USRS = 12;
    private static final int BB_ITEM_SYNC_TIME = -1;

    /**
     * Caches one grid row's views. It is stored as the row view's tag, and on the image-quality
     * and video-length rows also as the tag of both buttons, so that updateButtonGroup can reach
     * the paired button from whichever button it is given.
     */
    public static final class ViewHolder {
        public RelativeLayout imgArrows;

        public View pnl_select;

        public Spinner spinner;

        public FrameLayout editLayout;

        public ImageView imgIcon;

        public TextView txtSetTitle, txtMuisc;

        public View layoutMain;

        public Button btnLeft, btnRight;

        public EditText editDevName;

        public MySwitch switchNotify;

        public SlideSwitch slideSwitch;

        public TextView txtDevName;

        public ImageView imgspliter;

        public Button btnSwitchtoAp;

        public Button btnOK;

        /**
         * Set by each getView variant to the title count plus one. The click handlers compare
         * position with count - 1 to decide whether to open the delete dialog.
         */
        public int count;

        final DeviceSetActivity activity;

        public ViewHolder(DeviceSetActivity context) {
            this.activity = context;
        }

    }

    /**
     * The grid is reached through getRefreshableView for the adapter and click listener. Its
     * header label and refresh state are driven by onRefresh and the transmit handlers.
     */
    PullToRefreshGridView setGrid;

    /**
     * POE row positions 7, 8 and 9, used as case labels in onItemClickPOE. Two of them are also
     * sent there as message codes.
     */
    private static final int LIST_ITEM_01 = 7;

    private static final int LIST_ITEM_03 = 8;

    private static final int LIST_ITEM_04 = 9;

    protected String deviceId;

    protected String devName;

    private AppData appData;

    private RelativeLayout layoutTitle;

    private ProgressDialog mDialog;

    /**
     * Message codes for handleUiMessage. The values 0, 1, 4, 5, 6 and 10 to 15 are all used by
     * this class, so a new code must avoid them.
     */
    private static final int UPDATE_DEVINFO_SUCCESS = 4;

    private static final int UPDATE_DEVINFO_TIMEOUT = 5;

    private static final int UPDATE_DEVINFO_FAILED = 6;

    private static final int DELETE_SUCCESS = 0;
    private static final int DELETE_FAIL = 1;

    private static final int MSG_GOTO_RECORDSOUND = 10;
    private static final int MSG_SHARED_USERS = 11;
    private static final int MSG_DEV_ABOUT = 13;

    private static final int TRANSMIT_EVENT = 12;

    private static final int TRANSMIT_TIME_OUT = 14;

    private static final int MSG_SYNC_TIME = 15;

    /**
     * Prefix for the per-device preference keys in "POE_PREFS". Device id "A1" gives the keys
     * "mirrorA1" and "flipA1".
     */
    public static final String PREF_PREFIX_MIRROR = "mirror";
    public static final String PREF_PREFIX_FLIP = "flip";

    /**
     * Taken from the "url" extra and only forwarded to the advanced-settings screen.
     */
    protected String szURL;

    /**
     * Taken from the "version" extra and forwarded to the about screen.
     */
    protected String version;

    /**
     * Taken from the "state" extra. When false, the adapter disables the switches and button
     * pairs, and isEnabled blocks clicks on every row.
     */
    protected boolean state;

    private String errorString;

    /**
     * These are static because the static adapter reads them from getView. They outlive the
     * activity, so a new instance shows the last device reply until a fresh one arrives, and these
     * defaults only before the first reply.
     */
    static boolean allSafety = true;
    static boolean loopVideo = true;
    static boolean WDR = false;
    static boolean noiseDetection = true;
    static boolean motionDetection = true;
    static boolean nightVision = true;
    /**
     * Only the exact value 30 selects the 30 s button on the video-length row; every other value
     * selects the 60 s button.
     */
    static int recordDuration = 30;
    /**
     * 1 to 4 pick a music label on the music row; 0 and other values set no label.
     */
    static int music = 0;

    /**
     * The delete-confirmation dialog and its buttons are rebuilt on each showDialog call.
     * onClick's cancel case relies on dialog being the latest one.
     */
    private Button btnConfirm, btnCancel;
    private Dialog dialog;
    private WifiManager wifi;

    /**
     * Filled by the name row's text watcher. It falls back to devName when the field is emptied,
     * and onChangeDevName sends it and the success handler broadcasts it.
     */
    protected String newDevName;
    TransmitStreamService transmitService;
    DevSetListAdapter mDevSetListAdapter;
    /**
     * Holder of the row most recently bound by getView. It is overwritten for every row, so it
     * only refers to whichever row was bound last.
     */
    ViewHolder mHolder = null;

    //用于区分aibao系列和POE系列
    private boolean isPOE = true;
    /**
     * Chooses the adapter's title set and row layout and which item-click handler runs. It must be
     * set before the adapter is built.
     */
    boolean isIBaby = false;
    private boolean isIdvr = false;
    /**
     * Starts from the "temperature_alarm" extra and is updated by the temperature row's switch.
     */
    boolean isTemperatureAlarmOn = true;
    /**
     * Loaded from preferences in onCreate and kept in step by the mirror and flip switches.
     */
    boolean isMirrorMode = false;
    boolean isFlipMode = false;
    /**
     * For a shared device, the delete button and advanced settings are hidden, and the
     * shared-users row becomes the device-information row.
     */
    boolean isSharedDev = false;
    private boolean isApMode = false;

    /**
     * The android.R.id.empty view, which GetDataTask hides before it loads.
     */
    View mProgressView;

    /**
     * 获取镜像模式的配置状态
     * 
     * @param ctx Context
     * @param devId 设备ID
     * @return 是否是镜像模式
     */
    public static boolean isMirrorMode(Context ctx, String devId) {
        // A device with no stored key reads as false, so mirroring is off until the switch is
        // first used.
        String prefKey = PREF_PREFIX_MIRROR + devId;
        return ctx.getSharedPreferences("POE_PREFS", Context.MODE_PRIVATE).getBoolean(prefKey, false);
    }

    /**
     * 获取翻转模式的配置状态
     * 
     * @param ctx Context
     * @param devId 设备ID
     * @return 是否是翻转模式
     */
    public static boolean isFlipMode(Context ctx, String devId) {
        String prefKey = PREF_PREFIX_FLIP + devId;
        return ctx.getSharedPreferences("POE_PREFS", Context.MODE_PRIVATE).getBoolean(prefKey, false);
    }

    /**
     * Rows are only clickable above position 7 (isEnableIBaby). Row 11 opens the recording screen.
     * Row 12 opens the shared-users screen, or the about screen for a shared device, where row 12
     * holds device information. Position 13, the trailing device-information row of an owned
     * device, matches the MSG_DEV_ABOUT case because that constant's value is also 13.
     */
    private void onItemClickIBaby(ViewHolder tag, int position) {
        if (tag.count - 1 == position) {
            showDialog();
        } else {
            switch (position) {
            case DeviceSetActivity.BB_ITEM_SYNC_TIME:
                sendEmptyMessage(MSG_SYNC_TIME);
                break;
            case DeviceSetActivity.BB_ITEM_APPEASE_MUSIC:
                sendEmptyMessage(MSG_GOTO_RECORDSOUND);
                break;
            case DeviceSetActivity.BB_ITEM_SHARED_USRS:
                if (isSharedDev) {
                    sendEmptyMessage(MSG_DEV_ABOUT);
                } else {
                    sendEmptyMessage(MSG_SHARED_USERS);
                }
                break;
            case MSG_DEV_ABOUT:
                sendEmptyMessage(MSG_DEV_ABOUT);
                break;
            default:
                break;
            }
        }
    }

    /**
     * isEnablePOE blocks positions 1 to 5, so clicks arrive for rows 0, 6, 7 and 8. Row 6 (alarm
     * sound) opens the recording screen. Row 7 opens shared users, or about for a shared device.
     * Row 8, the device-information row of an owned device, opens about.
     */
    private void onItemClickPOE(ViewHolder tag, int position) {
        if (tag.count - 1 == position) {
            showDialog();
        } else {
            switch (position) {
            case LIST_ITEM_01:
                if (isSharedDev) {
                    sendEmptyMessage(MSG_DEV_ABOUT);
                } else {
                    sendEmptyMessage(MSG_SHARED_USERS);
                }
                break;
            case LIST_ITEM_03:
                sendEmptyMessage(MSG_DEV_ABOUT);
                break;
            case 2: {
                sendEmptyMessage(LIST_ITEM_03);
            }
                break;
            case 3:
                sendEmptyMessage(LIST_ITEM_04);
                break;
            case 6:
                sendEmptyMessage(MSG_GOTO_RECORDSOUND);
                break;
            default:
                break;
            }
        }
    }

    /**
     * A null command is logged and dropped. The package's status code is read only for the log.
     * Only a failed CMD_UPDATE_DEVINFO reaches the UI, where it closes the progress dialog and
     * shows the rename failure.
     */
    private void onOperationFailed(GvapCommand cmd, GvapPackage pkg) {
        if (cmd == null) {
            dbg.e("onOperationFalse cmd == null");
            return;
        }
        dbg.e("onOperationFailed GvapCommand:" + cmd);

        int retcode = pkg.getStatusCode();

        dbg.e("onOperationFailed retcode:" + retcode);
        switch (cmd) {
        case CMD_CHANGE_PASSWORD:
            toastLong(errorString);
            break;
        case CMD_REGISTER:
            toastLong(errorString);
            break;
        case CMD_UPDATE_DEVINFO:
            sendEmptyMessage(UPDATE_DEVINFO_FAILED);
            break;
        default:
            break;
        }
    }

    /**
     * Several commands map to UPDATE_DEVINFO_SUCCESS, so handleUiMessage treats it as a rename
     * result only while mDialog is set. Bind and unbind both map to DELETE_SUCCESS, which leaves
     * this screen.
     */
    private void onOperationSuccess(GvapCommand cmd, GvapPackage attach, GvapPackage request) {

        switch (cmd) {
        case CMD_BIND:
            sendEmptyMessage(DELETE_SUCCESS);
            break;

        case CMD_REGISTER:
        case CMD_CHANGE_PASSWORD:
            toast(R.string.UI_changepwd_success);
            break;
        case CMD_LOGIN:
        case CMD_GET_DEVINFO:
        case CMD_GET_DEVLIST:
        case CMD_GET_DEVSTATUS:
        case CMD_GET_PUBLIST:
        case CMD_GET_USRINFO:
        case CMD_GET_VERSIONS:
            sendEmptyMessage(UPDATE_DEVINFO_SUCCESS);
            break;
        case CMD_UNBIND:
            sendEmptyMessage(DELETE_SUCCESS);
            break;
        case CMD_UPDATE_DEVINFO:
            sendEmptyMessage(UPDATE_DEVINFO_SUCCESS);
            break;
        case CMD_UPDATE_USERINFO:
            sendEmptyMessage(UPDATE_DEVINFO_SUCCESS);
            break;
        default:
            break;
        }
    }

    /**
     * 切换镜像模式
     * 
     * @param isEnabled 启用or关闭
     */
    public static void toggleMirrorMode(Context ctx, TransmitStreamService tss, String devId, boolean isEnabled) {
        tss.flipH();
        SharedPreferences prefs = ctx.getSharedPreferences("POE_PREFS", Context.MODE_PRIVATE);
        String prefKey = PREF_PREFIX_MIRROR + devId;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefKey, isEnabled);
        editor.commit();
    }

    /**
     * 切换翻转模式
     * 
     * @param isEnabled 启用or关闭
     */
    public static void toggleFlipMode(Context ctx, TransmitStreamService tss, String devId, boolean isEnabled) {
        tss.flipV();
        SharedPreferences prefs = ctx.getSharedPreferences("POE_PREFS", Context.MODE_PRIVATE);
        String prefKey = PREF_PREFIX_FLIP + devId;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefKey, isEnabled);
        editor.commit();
    }

    /**
     * Only a device-info ACK with Ret equal to 1 updates the flags; anything else is ignored and
     * the header keeps spinning until onRefresh's 8 s timer ends it. Each switch flag is true only
     * for a value of exactly 1. RecordDuration and Alarmtone are stored as raw numbers.
     */
    private void transmitEventACK(SSPPackage pkg) {
        int commandCode = pkg.getTransmitCmdCode();
        if (commandCode == TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_ACK.CODE) {
            if (pkg.getIntegerParam("Ret") == 1) {
                dbg.d("WDR:" + pkg.getIntegerParam("WDR") + "    nCmd:" + commandCode + "   Ret:" + pkg.getIntegerParam("Ret") + "  AllSafety:" + pkg.getIntegerParam("AllSafety") + " LoopVideo:" + pkg.getIntegerParam("LoopVideo") + " RecordDuration:" + pkg.getIntegerParam("RecordDuration"));

                allSafety = pkg.getIntegerParam("AllSafety") == 1;
                loopVideo = pkg.getIntegerParam("LoopVideo") == 1;
                WDR = pkg.getIntegerParam("WDR") == 1;
                noiseDetection = pkg.getIntegerParam("Noise") == 1;
                motionDetection = pkg.getIntegerParam("Motion") == 1;
                nightVision = pkg.getIntegerParam("Night") == 1;
                music = pkg.getIntegerParam("Alarmtone");
                dbg.d("allSafety:" + allSafety + "   loopVideo:" + loopVideo + "  WDR:" + WDR);
                recordDuration = pkg.getIntegerParam("RecordDuration");
                // The static flags must be written before this call, because the rebind reads them
                // in getView.
                mDevSetListAdapter.notifyDataSetChanged();
                setGrid.getRefreshableView().postInvalidate();
                final String label = getString(R.string.UI_update_list_success);
                setGrid.setHeardText(label);
                // The refresh is ended after 500 ms so that the success label set just above can
                // be seen.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setGrid.onRefreshComplete();
                    }
                }, 500);
            }
        }
    }

    /**
     * Only a timeout of the device-info request affects this screen. It shows the failure label,
     * ends the refresh after 500 ms and toasts the timeout.
     */
    private void transmitEventTimeOut(SSPPackage pkg) {
        if (pkg.getAckCommand() == TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_ACK.CODE) {
            dbg.d("超时包");
            final String label = getString(R.string.UI_update_list_failed);
            setGrid.setHeardText(label);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setGrid.getRefreshableView().postInvalidate();
                    setGrid.onRefreshComplete();
                }
            }, 500);
            toast(R.string.UI_changepwd_out_time);
        }
    }

    @SuppressLint("ResourceAsColor")
    final void updateButtonGroup(int viewID, View v) {
        ViewHolder tag = (ViewHolder) v.getTag();
        tag.btnLeft.setBackgroundResource(R.drawable.custom_button_right_unchecked);
        tag.btnRight.setBackgroundResource(R.drawable.custom_button_left_unchecked);
        boolean isSetResolution = tag.btnLeft.getText().equals(getString(R.string.UI_str_hd));
        SharedPreferences sp = null;
        if (isSetResolution) {
            sp = getSharedPreferences("POE_PREFS", Context.MODE_MULTI_PROCESS);
        }
        switch (viewID) {
        case R.id.btnLeft:
            tag.btnLeft.setBackgroundResource(R.drawable.btn_group_middle_pressed);
            tag.btnLeft.setTextColor(R.color.white);
            tag.btnRight.setTextColor(R.color.black);
            if (isSetResolution) {
                dbg.d("0 大码流");
                sp.edit().putInt(deviceId, 0).commit();
            }
            break;
        case R.id.btnRight:
            tag.btnRight.setBackgroundResource(R.drawable.btn_group_right_pressed);
            tag.btnLeft.setTextColor(R.color.black);
            tag.btnRight.setTextColor(R.color.white);
            if (isSetResolution) {
                dbg.d("1 小码流");
                sp.edit().putInt(deviceId, 1).commit();
            }
            break;

        default:
            break;
        }
    }

    /**
     * The transition override follows finish so that the slide animation replaces the default
     * exit.
     */
    public void backMainActivity() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Once the stream connects, the settings are requested again; the answer arrives through
     * transmitEvent.
     */
    @Override
    public void connectSuccess() {
        dbg.d("connectSuccess");
        transmitService.getDevInfo();
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
        case DELETE_SUCCESS:
            appData.getAccountInfo().getDevList().clear();
            appData.getGVAPService().getDeviceList();
            sendBroadcast(new Intent("com.zaldefen.player.ACTION.close_player"));
            finish();
            break;
        case DELETE_FAIL:
            toast(R.string.UI_delevice_failed2);
            break;
        case UPDATE_DEVINFO_SUCCESS:
            // Rename and unbind share mDialog. Cancelling the dialog does not clear the field, so
            // a success that arrives later is still reported.
            if (mDialog != null) {
                mDialog.cancel();
                toastLong(R.string.UI_modelname_change_success);
                // the list and the player show the new name
                sendBroadcast(new Intent(PlayerActivity.ACTION_RENAME).putExtra(PlayerActivity.EXTRA_NEW_NAME, newDevName));
                mDialog = null;	// the list reply that follows is no second rename
                appData.getGVAPService().getDeviceList();
            }
            break;

        case UPDATE_DEVINFO_FAILED:
            if (mDialog != null) {
                mDialog.cancel();
            }
            toastLong(R.string.UI_modelname_change_failed);
            break;
        case UPDATE_DEVINFO_TIMEOUT:
            if (mDialog != null) {
                mDialog.cancel();
            }
            toastLong(R.string.UI_changepwd_out_time);
            break;
        // Each sub-screen gets the device id under "device-id"; the about screen also gets the
        // version and name.
        case MSG_GOTO_RECORDSOUND:
            Intent recordSoundIntent = new Intent();
            recordSoundIntent.setClass(getBaseContext(), RecordSoundActivity.class);
            recordSoundIntent.putExtra("device-id", deviceId);
            startActivity(recordSoundIntent);
            break;
        case MSG_SHARED_USERS:
            dbg.e("show dev shared users activity: " + deviceId);
            Intent sharedUsersIntent = new Intent();
            sharedUsersIntent.setClass(getBaseContext(), DevSharedUsersActivity.class);
            sharedUsersIntent.putExtra("is_shared", isSharedDev);
            sharedUsersIntent.putExtra("device-id", deviceId);
            startActivity(sharedUsersIntent);
            break;
        case MSG_DEV_ABOUT:
            Intent aboutIntent = new Intent();
            aboutIntent.setClass(getBaseContext(), DevAboutActivity.class);
            aboutIntent.putExtra("device-id", deviceId);
            aboutIntent.putExtra("version", version);

            // 传输设备名
            aboutIntent.putExtra("devName", devName);
            startActivity(aboutIntent);
            break;
        // msg.obj is the SSPPackage attached in transmitEvent.
        case TRANSMIT_EVENT:
            final SSPPackage pkg = (SSPPackage) msg.obj;
            transmitEventACK(pkg);
            break;

        case TRANSMIT_TIME_OUT:
            SSPPackage timedOutPkg = (SSPPackage) msg.obj;
            transmitEventTimeOut(timedOutPkg);
            break;
        case MSG_SYNC_TIME:
            Intent iSetTime = new Intent(getBaseContext(), DevTimeCfgActivity.class);
            startActivity(iSetTime);
            break;
        default:
            break;
        }
    }

    /**
     * True when the application's local device list contains this id.
     */
    public boolean isLocalDevice(String deviceId) {
        return ((AppData) getApplication()).getLocalList().getDevice(deviceId) != null;
    }

    /**
     * 请求服务器执行修改设备名操作
     */
    public void onChangeDevName() {
        GVAPService gvap = appData.getGVAPService();
        gvap.removeGvapEventListener(this);
        gvap.restartRegServer();
        gvap.addGvapEventListener(this);
        AccountInfo info = appData.getAccountInfo();
        gvap.changeDevName(deviceId, newDevName, info);
        dbg.e("================>", info.getUsername());
        mDialog = ProgressDialog.show(DeviceSetActivity.this, "", "");
        mDialog.setCancelable(true);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onClick(View view) {
        // In the btnLeft and btnRight cases, a button whose text is not HD or SD is treated as a
        // video-length button. Tapping "60s" sends setRecordDuration(60) to the device, while the
        // HD/SD buttons change only the stored preference. Both cases then redraw the pair.
        dbg.d("txt_save:" + view.getId());
        Button btn = null;
        switch (view.getId()) {
        case R.id.txt_save:
            onChangeDevName();
            break;
        case R.id.back:
            finish();
            break;
        case R.id.btnLeft:
            btn = (Button) view;
            String text = (String) btn.getText();
            if (!text.equals(getString(R.string.UI_str_hd))) {
                transmitService.setRecordDuration(30);

            }

            updateButtonGroup(R.id.btnLeft, view);
            break;
        case R.id.btnRight:
            btn = (Button) view;
            text = (String) btn.getText();
            if (!text.equals(getString(R.string.UI_str_sd))) {
                transmitService.setRecordDuration(60);

            }

            updateButtonGroup(R.id.btnRight, view);
            break;
        case R.id.confirm:
            unbindDevice();
            break;
        case R.id.cancel:
            dialog.cancel();
            break;
        case R.id.txtBtnDelete:
            showDialog();
            break;

        case R.id.btnOK:
            // The OK button is hidden at once so the same name is not sent twice while the request
            // is pending.
            view.setVisibility(View.INVISIBLE);
            onChangeDevName();
            break;
        case 2131362060:	// advanced settings: the camera's switches
            startActivity(new Intent(this, DevConfigActivity.class).putExtra("url", szURL).putExtra("device-id", deviceId));
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devicesetactivity);
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String ssid = "";
        if (wifi.getConnectionInfo() != null && TextUtils.isEmpty(wifi.getConnectionInfo().getSSID()))
            WiFiUtils.removeDoubleQuotes(wifi.getConnectionInfo().getSSID());

        if (wifi.isWifiEnabled() && wifi.getConnectionInfo() != null) {
            ssid = WiFiUtils.removeDoubleQuotes(wifi.getConnectionInfo().getSSID());
        }
        // 手机直连设备热点（AP模式）
        isApMode = ssid.startsWith("ibaby") && ssid.length() == 21;

        // getExtras is used without a null check, so this screen must be started with the "id",
        // "devName", "url", "version", "state", "temperature_alarm" and "is_shared" extras.
        Bundle bundle = getIntent().getExtras();
        isSharedDev = bundle.getBoolean("is_shared");
        dbg.d("is_shared:" + isSharedDev);
        deviceId = bundle.getString("id");
        devName = bundle.getString("devName");
        szURL = bundle.getString("url");
        version = bundle.getString("version");
        state = bundle.getBoolean("state");
        isTemperatureAlarmOn = bundle.getBoolean("temperature_alarm");
        // The device type comes only from the serial prefix. The later startsWith("7") assignment
        // overrides the one before it, so it decides isIBaby.
        isPOE = deviceId.startsWith(DevListItem.SERIAL_HEAD_POE2) || deviceId.startsWith(DevListItem.SERIAL_HEAD_POE);
        isIBaby = deviceId.startsWith(DevListItem.SERIAL_HEAD_IBABY);
        isIdvr = deviceId.startsWith(DevListItem.SERIAL_HEAD_IDVR);
        isIBaby = deviceId.startsWith("7");
        appData = (AppData) getApplication();
        // The mirror and flip flags are loaded before the adapter first binds, so those switches
        // start in the stored state.
        isMirrorMode = isMirrorMode(this, deviceId);
        isFlipMode = isFlipMode(this, deviceId);

        layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        layoutTitle.addView(barView);
        txtTitle.setText(R.string.UI_deviceset_title);

        setGrid = (PullToRefreshGridView) findViewById(R.id.gridView1);
        // Built after isIBaby and isSharedDev are set, because the constructor builds its rows
        // from those fields.
        mDevSetListAdapter = new DevSetListAdapter(this, getLayoutInflater(), isSharedDev, getIntent().getStringExtra("version").split("/"));

        setGrid.getRefreshableView().setAdapter(mDevSetListAdapter);
        setGrid.setOnRefreshListener(this);
        setGrid.getRefreshableView().setOnItemClickListener(this);
        mProgressView = findViewById(android.R.id.empty);
        Button txtBtnDelete = (Button) findViewById(R.id.txtBtnDelete);
        // In AP mode or for a shared device, the delete button is removed. setBottom(1) also moves
        // the grid's bottom edge.
        if (isSharedDev || isApMode) {
            setGrid.setBottom(1);
            txtBtnDelete.setVisibility(View.GONE);
        }
        // The stream service may not exist yet; onResume fetches it again when this field is null.
        transmitService = appData.getTransmitStreamService();
        if (transmitService != null) {
            transmitService.setConnectListener(this);
            transmitService.setTransmitEnventListener(this);
            transmitService.getDevInfo();
        }
        // Advanced settings are hidden when the phone is joined to the camera's own access point
        // or the device is shared.
        if (Wifi.Opt.isConnectedToApCam() || isSharedDev) {
            findViewById(2131362060).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onGvapEvent(GvapEvent event) {
        dbg.d("event:" + event);
        switch (event.getAction()) {
        case CONNECTION_RESET:
        case CONNECT_TIMEOUT:
            onOperationTimeout(event.getCommandID(), event.attach());

            break;
        case CONNECT_FAILED:
        case NETWORK_ERROR:

            if (event.getCommandID() != null && event.getCommandID() == GvapCommand.CMD_UNBIND) {
                sendEmptyMessage(DELETE_FAIL);
            }
            break;
        case OPERATION_FAILED: {
            onOperationFailed(event.getCommandID(), event.attach());

        }
            break;
        case OPERATION_SUCCESS:
            onOperationSuccess(event.getCommandID(), event.attach(), event.getRequest());

            break;

        case OPERATION_TIMEOUT:
            onOperationTimeout(event.getCommandID(), event.attach());

            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ViewHolder tag = (ViewHolder) view.getTag();
        if (isIBaby) {
            onItemClickIBaby(tag, position);
        } else {
            onItemClickPOE(tag, position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backMainActivity();
        }
        return false;
    }

    /**
     * A null command is logged and ignored. Only a rename timeout reaches the UI.
     */
    public void onOperationTimeout(GvapCommand cmd, GvapPackage pkg) {
        if (cmd == null) {
            dbg.e("onOperationTimeout cmd == null");
            return;
        }
        dbg.e("onOperationTimeout  cmd == " + cmd);
        switch (cmd) {
        case CMD_UPDATE_DEVINFO:
            sendEmptyMessage(UPDATE_DEVINFO_TIMEOUT);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appData.rmGvapEventListener(this);
        if (transmitService != null) {
            transmitService.removeTransmitEnventListener(this);
        }
    }

    @Override
    public void onRefresh() {
        if (mDevSetListAdapter == null) {
            mDevSetListAdapter = new DevSetListAdapter(this, getLayoutInflater(), isSharedDev, getIntent().getStringExtra("version").split("/"));
            setGrid.getRefreshableView().setAdapter(mDevSetListAdapter);
        } else {
            mDevSetListAdapter.notifyDataSetChanged();
            setGrid.postInvalidate();
            setGrid.getRefreshableView().postInvalidate();
        }
        if (!setGrid.isRefreshing()) {
            setGrid.setRefreshing();
        }
        new GetDataTask(this).execute();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setGrid.getRefreshableView().postInvalidate();
                setGrid.onRefreshComplete();
            }
        }, 8000);// 8秒后自动取消刷新状态
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> player = new HashMap<String, String>();
        player.put("UserName", "admin");
        player.put("Password", "admin");
        player.put("Id", deviceId);
        // The GVAP listener is registered under the class's simple name. onPause removes it with
        // appData.rmGvapEventListener.
        appData.addGvapEventListener(getClass().getSimpleName(), this);
        // The service is looked up again here because it may have been missing in onCreate.
        if (transmitService == null) {
            transmitService = appData.getTransmitStreamService();
        }
        if (transmitService != null) {
            transmitService.setConnectListener(this);
            transmitService.setTransmitEnventListener(this);
        }
        onRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        dbg.d("onStop()");
        // This removes the listener that onChangeDevName or unbindDevice added directly to
        // GVAPService.
        GVAPService gvap = appData.getGVAPService();
        gvap.removeGvapEventListener(this);
    }

    public void showDialog() {
        // The view is made as wide as the display and placed at y equal to the display height, so
        // the dialog sits at the bottom. Confirm leads to unbindDevice through onClick.
        View view = getLayoutInflater().inflate(R.layout.dialog_delete_device, null);
        btnConfirm = (Button) view.findViewById(R.id.confirm);
        btnCancel = (Button) view.findViewById(R.id.cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog = new Dialog(this, R.style.Translucent_NoTitle);
        Display display = getWindowManager().getDefaultDisplay();
        view.setMinimumWidth(display.getWidth());
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = display.getHeight();
        dialog.onWindowAttributesChanged(wl);
        dialog.show();
    }

    @Override
    public void transmitEvent(TransmitEvent event) {
        dbg.d("event:" + event);
        int commandID = event.getCommand().CODE;
        if (commandID == TransmitCommand.CMD_TIME_OUT.CODE) {
            dbg.d("commandID:" + commandID);
            SSPPackage pkg = event.getAttach();
            Message.obtain(mHandler, TRANSMIT_TIME_OUT, pkg).sendToTarget();
        } else {
            SSPPackage pkg = event.getAttach();
            Message.obtain(mHandler, TRANSMIT_EVENT, pkg).sendToTarget();
        }
    }

    public void unbindDevice() {
        // Uses the same remove, restart, add order as onChangeDevName. The device is looked up by
        // id in the current list, and the result comes back as a CMD_UNBIND success or a
        // DELETE_FAIL.
        GVAPService gvap = appData.getGVAPService();
        gvap.removeGvapEventListener(this);
        gvap.restartRegServer();
        gvap.addGvapEventListener(this);
        gvap.unbind(appData.getAccountInfo(), appData.getAccountInfo().getCurrentList().getDevice(deviceId));
        mDialog = ProgressDialog.show(DeviceSetActivity.this, "", getString(R.string.UI_str_waitResult));
        mDialog.setCancelable(true);
    }

    /**
     * Static, so it holds the activity explicitly. It reads the activity's flags and the class's
     * static switch values on every bind. The row count is the length of the title array that
     * initDeviceData built.
     */
    public static class DevSetListAdapter extends BaseAdapter {

        /**
         * Base row count before the trailing device-information row; each init method sets its own
         * value.
         */
        private int ITEM_COUNT = 8;

        private String[] devInfoTitle;

        private int[] devDrawable;

        private LayoutInflater mInflater;

        final DeviceSetActivity activity;

        public DevSetListAdapter(DeviceSetActivity context, LayoutInflater inflater, boolean isSharedDev, String[] version) {
            activity = context;
            mInflater = inflater;
            initDeviceData();
        }

        @Override
        public int getCount() {
            return devInfoTitle.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is built only when there is no view to reuse. Otherwise the tag of the
            // reused view is used, and activity.mHolder is repointed either way.
            dbg.d("position:" + position);
            if (convertView == null) {
                activity.mHolder = new ViewHolder(activity);
                convertView = mInflater.inflate(R.layout.listiteam_device_set, null);
                activity.mHolder.slideSwitch = (SlideSwitch) convertView.findViewById(R.id.slideSwitch);
                activity.mHolder.btnLeft = (Button) convertView.findViewById(R.id.btnLeft);
                activity.mHolder.btnRight = (Button) convertView.findViewById(R.id.btnRight);
                activity.mHolder.imgArrows = (RelativeLayout) convertView.findViewById(R.id.iv_ab);
                activity.mHolder.imgIcon = (ImageView) convertView.findViewById(R.id.iv_portrait);
                activity.mHolder.txtSetTitle = (TextView) convertView.findViewById(R.id.text);
                activity.mHolder.txtMuisc = (TextView) convertView.findViewById(R.id.txt_muisc);
                activity.mHolder.imgspliter = (ImageView) convertView.findViewById(R.id.imgspliter);
                activity.mHolder.btnSwitchtoAp = (Button) convertView.findViewById(R.id.btnSwitchtoAp);
                activity.mHolder.layoutMain = convertView.findViewById(R.id.layout_csl);
                activity.mHolder.btnOK = (Button) convertView.findViewById(R.id.btnOK);
                activity.mHolder.pnl_select = convertView.findViewById(R.id.pnl_select);
                activity.mHolder.editDevName = (EditText) convertView.findViewById(R.id.edit_dev_name);
                activity.mHolder.txtDevName = (TextView) convertView.findViewById(R.id.txt_dev_name);
                activity.mHolder.editLayout = (FrameLayout) convertView.findViewById(R.id.getItem);

                convertView.setTag(activity.mHolder);
            } else {
                activity.mHolder = (ViewHolder) convertView.getTag();
            }
            // When the phone is on the camera's access point, the name field on row 0 is locked;
            // otherwise only its enabled state is restored.
            if (Wifi.Opt.isConnectedToApCam() && position == 0) {
                activity.mHolder.editDevName.setEnabled(false);
                activity.mHolder.editDevName.setFocusableInTouchMode(false);
                activity.mHolder.editDevName.setInputType(InputType.TYPE_CLASS_TEXT);
                activity.mHolder.editDevName.clearFocus();

            } else if (position == 0) {
                activity.mHolder.editDevName.setEnabled(true);
            }
            return activity.isIBaby ? getViewIBaby(position, activity.mHolder, convertView) : getViewPOE(position, activity.mHolder, convertView);
        }

        /**
         * Row 0 edits the name, rows 1 to 8 are switches, rows 9 and 10 are button pairs, and the
         * rest are arrow rows. Each branch sets every panel's visibility because row views are
         * reused for other positions.
         */
        private View getViewIBaby(final int position, ViewHolder tag, View convertView) {

            // getCount is the title length, so the bounds check guards the title and icon lookups.
            int count = getCount();

            if (position == 0) {
                if (Wifi.Opt.isConnectedToApCam()) {
                    tag.editDevName.setVisibility(View.GONE);
                    tag.txtDevName.setVisibility(View.VISIBLE);
                } else {
                    tag.editDevName.setVisibility(View.VISIBLE);
                    tag.txtDevName.setVisibility(View.GONE);
                }
            }
            if (position < count) {
                tag.txtSetTitle.setText(devInfoTitle[position]);
                tag.imgIcon.setBackgroundResource(devDrawable[position]);

            }
            if (position == 8 || position == 10) {
                tag.imgspliter.setVisibility(View.VISIBLE);
            } else {
                tag.imgspliter.setVisibility(View.GONE);
            }
            if (position > 0 && position < 9) {

                tag.btnSwitchtoAp.setVisibility(View.GONE);
                tag.layoutMain.setVisibility(View.VISIBLE);
                tag.imgArrows.setVisibility(View.GONE);
                tag.pnl_select.setVisibility(View.GONE);
                tag.editLayout.setVisibility(View.GONE);
                tag.slideSwitch.setVisibility(View.VISIBLE);
                // A false state disables the switch; a true state never re-enables it.
                if (!activity.state) {
                    tag.slideSwitch.setEnabled(false);
                }

                if (position == DeviceSetActivity.BB_ITEM_WDR) {

                    tag.slideSwitch.setStatus(WDR);

                } else if (position == DeviceSetActivity.BB_ITEM_OKS) {
                    tag.slideSwitch.setStatus(allSafety);

                } else if (position == DeviceSetActivity.BB_ITEM_MOTION_DTC) {

                    tag.slideSwitch.setStatus(motionDetection);
                } else if (position == DeviceSetActivity.BB_ITEM_LOOP_REC) {

                    tag.slideSwitch.setStatus(loopVideo);
                } else if (position == DeviceSetActivity.BB_ITEM_NIGHTVISION) {

                    tag.slideSwitch.setStatus(nightVision);
                } else if (position == DeviceSetActivity.BB_ITEM_TEMP_ALARM) {

                    tag.slideSwitch.setStatus(activity.isTemperatureAlarmOn);
                } else if (position == DeviceSetActivity.BB_ITEM_TOGGLE_MIRROR) {

                    tag.slideSwitch.setStatus(activity.isMirrorMode);
                } else if (position == DeviceSetActivity.BB_ITEM_TOGGLE_FLIP) {

                    tag.slideSwitch.setStatus(activity.isFlipMode);
                }

                tag.slideSwitch.postInvalidate();

                // The listener captures this bind's position, and each position sends its own
                // device setter. Temperature only broadcasts to the player, and mirror and flip
                // also persist locally.
                tag.slideSwitch.setOnSwitchChangedListener(new OnSwitchChangedListener() {

                    @Override
                    public void onSwitchChanged(SlideSwitch obj, int status) {
                        boolean isEnable = (status == 1 ? true : false);
                        if (position == DeviceSetActivity.BB_ITEM_WDR) {// WDR
                            activity.transmitService.setWDR(isEnable);
                        } else if (position == DeviceSetActivity.BB_ITEM_OKS) {// 全方位保护
                            activity.transmitService.setAllSafety(isEnable);
                        } else if (position == DeviceSetActivity.BB_ITEM_MOTION_DTC) {// 移动侦测
                            activity.transmitService.setMotion(isEnable);
                        } else if (position == DeviceSetActivity.BB_ITEM_LOOP_REC) {// 循环录像
                            activity.transmitService.setLoopVideo(isEnable);
                        } else if (position == DeviceSetActivity.BB_ITEM_NIGHTVISION) {// 夜视
                            activity.transmitService.setNight(isEnable);
                        } else if (position == DeviceSetActivity.BB_ITEM_TEMP_ALARM) {// 高温预警
                            activity.isTemperatureAlarmOn = isEnable;
                            Intent intent = new Intent("com.zaldefen.player.ACTION.ctrl_temperature_alarm");
                            intent.putExtra("temperature_alarm", isEnable);
                            activity.sendBroadcast(intent);
                        } else if (position == DeviceSetActivity.BB_ITEM_TOGGLE_MIRROR) {// 镜像
                            activity.isMirrorMode = isEnable;
                            DeviceSetActivity.toggleMirrorMode(activity.getBaseContext(), activity.transmitService, activity.deviceId, isEnable);
                        } else if (position == DeviceSetActivity.BB_ITEM_TOGGLE_FLIP) {// 翻转
                            activity.isFlipMode = isEnable;
                            DeviceSetActivity.toggleFlipMode(activity.getBaseContext(), activity.transmitService, activity.deviceId, isEnable);
                        }

                    }

                });

            } else if (position == DeviceSetActivity.BB_ITEM_IMG_QUALITY || position == DeviceSetActivity.BB_ITEM_VIDEO_LEN) {
                tag.btnSwitchtoAp.setVisibility(View.GONE);
                tag.layoutMain.setVisibility(View.VISIBLE);
                tag.imgArrows.setVisibility(View.GONE);
                tag.pnl_select.setVisibility(View.VISIBLE);
                tag.editLayout.setVisibility(View.GONE);
                tag.slideSwitch.setVisibility(View.GONE);

                if (!activity.state) {
                    tag.btnLeft.setEnabled(false);
                    tag.btnRight.setEnabled(false);
                }
                // The pair buttons carry the holder so that updateButtonGroup can reach the other
                // button.
                tag.btnLeft.setTag(tag);
                tag.btnRight.setTag(tag);

                if (position == DeviceSetActivity.BB_ITEM_IMG_QUALITY) {
                    SharedPreferences spf = activity.getSharedPreferences("POE_PREFS", Context.MODE_MULTI_PROCESS);
                    // The default of 1 means a device with no stored choice shows SD.
                    int hdORsd = spf.getInt(activity.deviceId, 1);
                    dbg.d("HDorSD:" + hdORsd);
                    if (hdORsd == 0) {
                        activity.updateButtonGroup(R.id.btnLeft, tag.btnLeft);
                    } else {
                        activity.updateButtonGroup(R.id.btnRight, tag.btnRight);
                    }

                    tag.btnLeft.setText(R.string.UI_str_hd);
                    tag.btnRight.setText(R.string.UI_str_sd);
                } else if (position == DeviceSetActivity.BB_ITEM_VIDEO_LEN) {
                    tag.btnLeft.setText(R.string.UI_str_recvideo_time_30s);
                    tag.btnRight.setText(R.string.UI_str_recvideo_time_60s);

                    // Only exactly 30 highlights the left button.
                    if (DeviceSetActivity.recordDuration == 30) {
                        activity.updateButtonGroup(R.id.btnLeft, tag.btnLeft);

                    } else {
                        activity.updateButtonGroup(R.id.btnRight, tag.btnRight);

                    }

                }

            } else if (tag.txtSetTitle.getText().equals(devInfoTitle[BB_ITEM_DEVNAME])) {
                tag.btnSwitchtoAp.setVisibility(View.GONE);
                tag.layoutMain.setVisibility(View.VISIBLE);
                tag.imgArrows.setVisibility(View.GONE);
                tag.pnl_select.setVisibility(View.GONE);
                tag.editLayout.setVisibility(View.VISIBLE);
                tag.slideSwitch.setVisibility(View.GONE);
                final Button btnOK = tag.btnOK;
                tag.editDevName.setHint(activity.devName);
                tag.txtDevName.setText(activity.devName);
                tag.editDevName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An empty field hides OK and puts newDevName back to the current name, so
                        // a rename is only offered after something is typed.
                        if (s != null && s.length() > 0) {
                            btnOK.setVisibility(View.VISIBLE);
                            activity.newDevName = "" + s;
                        } else {
                            btnOK.setVisibility(View.INVISIBLE);
                            activity.newDevName = activity.devName;
                        }
                    }
                });
            } else {
                if (position == DeviceSetActivity.BB_ITEM_APPEASE_MUSIC) {
                    // Values outside 1 to 4 leave the label text unchanged.
                    if (DeviceSetActivity.music == 1) {
                        tag.txtMuisc.setText(R.string.UI_str_music01);
                    } else if (DeviceSetActivity.music == 2) {
                        tag.txtMuisc.setText(R.string.UI_str_music02);
                    } else if (DeviceSetActivity.music == 3) {
                        tag.txtMuisc.setText(R.string.UI_str_music03);
                    } else if (DeviceSetActivity.music == 4) {
                        tag.txtMuisc.setText(R.string.UI_str_music04);
                    }

                } else {
                    tag.txtMuisc.setVisibility(View.GONE);
                }

                tag.btnSwitchtoAp.setVisibility(View.GONE);
                tag.layoutMain.setVisibility(View.VISIBLE);
                tag.pnl_select.setVisibility(View.GONE);
                tag.editLayout.setVisibility(View.GONE);
                tag.slideSwitch.setVisibility(View.GONE);
                tag.imgArrows.setVisibility(View.VISIBLE);

            }

            // The extra one makes count - 1 the position just past the last title.
            tag.count = devInfoTitle.length + 1;

            return convertView;

        }

        /**
         * Binds rows in the ten-title order from initBabyApMode: switches at positions 1 to 5 and
         * button pairs at 6 and 7, using the same shared static flags as the normal layout.
         */
        private View getViewIBabyApMode(final int position, ViewHolder tag, View convertView) {
            if (position < getCount()) {
                tag.txtSetTitle.setText(devInfoTitle[position]);
                tag.imgIcon.setBackgroundResource(devDrawable[position]);
            }
            if (tag.txtSetTitle.getText().equals(devInfoTitle[5]) || tag.txtSetTitle.getText().equals(devInfoTitle[8])) {
                tag.imgspliter.setVisibility(View.VISIBLE);
            } else {
                tag.imgspliter.setVisibility(View.GONE);
            }
            if (position > 0 && position < 6) {

                tag.btnSwitchtoAp.setVisibility(View.GONE);
                tag.layoutMain.setVisibility(View.VISIBLE);
                tag.imgArrows.setVisibility(View.GONE);
                tag.pnl_select.setVisibility(View.GONE);
                tag.editLayout.setVisibility(View.GONE);
                tag.slideSwitch.setVisibility(View.VISIBLE);
                if (!activity.state) {
                    tag.slideSwitch.setEnabled(false);
                }

                if (position == 1) {
                    tag.slideSwitch.setStatus(allSafety);
                } else if (position == 2) {
                    tag.slideSwitch.setStatus(noiseDetection);
                } else if (position == 3) {
                    tag.slideSwitch.setStatus(motionDetection);
                } else if (position == 4) {
                    tag.slideSwitch.setStatus(loopVideo);
                } else if (position == 5) {
                    tag.slideSwitch.setStatus(nightVision);
                }

                tag.slideSwitch.postInvalidate();

                tag.slideSwitch.setOnSwitchChangedListener(new OnSwitchChangedListener() {

                    @Override
                    public void onSwitchChanged(SlideSwitch obj, int status) {
                        boolean isEnable = (status == 1 ? true : false);
                        if (position == 1) {
                            activity.transmitService.setAllSafety(isEnable);
                        } else if (position == 2) {
                            activity.transmitService.setNoise(isEnable);
                        } else if (position == 3) {
                            activity.transmitService.setMotion(isEnable);
                        } else if (position == 4) {
                            activity.transmitService.setLoopVideo(isEnable);
                        } else if (position == 5) {
                            activity.transmitService.setNight(isEnable);
                        }

                    }

                });

            } else if (position == 6 || position == 7) {
                tag.btnSwitchtoAp.setVisibility(View.GONE);
                tag.layoutMain.setVisibility(View.VISIBLE);
                tag.imgArrows.setVisibility(View.GONE);
                tag.pnl_select.setVisibility(View.VISIBLE);
                tag.editLayout.setVisibility(View.GONE);
                tag.slideSwitch.setVisibility(View.GONE);

                if (!activity.state) {
                    tag.btnLeft.setEnabled(false);
                    tag.btnRight.setEnabled(false);
                }
                tag.btnLeft.setTag(tag);
                tag.btnRight.setTag(tag);

                if (position == 6) {
                    SharedPreferences spf = activity.getSharedPreferences("POE_PREFS", Context.MODE_MULTI_PROCESS);
                    int hdORsd = spf.getInt(activity.deviceId, 1);
                    dbg.d("HDorSD:" + hdORsd);
                    if (hdORsd == 0) {
                        activity.updateButtonGroup(R.id.btnLeft, tag.btnLeft);
                    } else {
                        activity.updateButtonGroup(R.id.btnRight, tag.btnRight);
                    }

                    tag.btnLeft.setText(R.string.UI_str_hd);
                    tag.btnRight.setText(R.string.UI_str_sd);
                } else {
                    tag.btnLeft.setText(R.string.UI_str_recvideo_time_30s);
                    tag.btnRight.setText(R.string.UI_str_recvideo_time_60s);

                    if (DeviceSetActivity.recordDuration == 30) {
                        activity.updateButtonGroup(R.id.btnLeft, tag.btnLeft);

                    } else {
                        activity.updateButtonGroup(R.id.btnRight, tag.btnRight);

                    }

                }

            } else if (tag.txtSetTitle.getText().equals(devInfoTitle[0])) {
                tag.btnSwitchtoAp.setVisibility(View.GONE);
                tag.layoutMain.setVisibility(View.VISIBLE);
                tag.imgArrows.setVisibility(View.GONE);
                tag.pnl_select.setVisibility(View.GONE);
                tag.editLayout.setVisibility(View.VISIBLE);
                tag.slideSwitch.setVisibility(View.GONE);
                final Button btnOK = tag.btnOK;
                tag.editDevName.setHint(activity.devName);
                tag.editDevName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && s.length() > 0) {
                            btnOK.setVisibility(View.VISIBLE);
                            activity.newDevName = "" + s;
                        } else {
                            btnOK.setVisibility(View.INVISIBLE);
                            activity.newDevName = activity.devName;
                        }
                    }
                });
            } else {
                if (position == 8) {
                    if (DeviceSetActivity.music == 1) {
                        tag.txtMuisc.setText(R.string.UI_str_music01);
                    } else if (DeviceSetActivity.music == 2) {
                        tag.txtMuisc.setText(R.string.UI_str_music02);
                    } else if (DeviceSetActivity.music == 3) {
                        tag.txtMuisc.setText(R.string.UI_str_music03);
                    } else if (DeviceSetActivity.music == 4) {
                        tag.txtMuisc.setText(R.string.UI_str_music04);
                    }

                } else {
                    tag.txtMuisc.setVisibility(View.GONE);
                }

                tag.btnSwitchtoAp.setVisibility(View.GONE);
                tag.layoutMain.setVisibility(View.VISIBLE);
                tag.pnl_select.setVisibility(View.GONE);
                tag.editLayout.setVisibility(View.GONE);
                tag.slideSwitch.setVisibility(View.GONE);
                tag.imgArrows.setVisibility(View.VISIBLE);

            }

            tag.count = devInfoTitle.length + 1;

            return convertView;
        }

        private View getViewPOE(final int position, ViewHolder tag, View convertView) {
            // Row 0 edits the name, rows 1, 2 and 5 are switches, rows 3 and 4 are button pairs,
            // and rows 6 and above are arrow rows. Row 5 keeps whatever icon the reused view had.
            int count = getCount();
            if (position < count) {
                tag.txtSetTitle.setText(devInfoTitle[position]);
                if (position != 5)
                    tag.imgIcon.setBackgroundResource(devDrawable[position]);

            }
            if (tag.txtSetTitle.getText().equals(devInfoTitle[0]) || tag.txtSetTitle.getText().equals(devInfoTitle[5])) {
                tag.imgspliter.setVisibility(View.VISIBLE);
            } else {
                tag.imgspliter.setVisibility(View.GONE);
            }
            // Rows 1 to 5 drop the arrow, and isEnablePOE makes these same rows unclickable, so
            // they are driven by their own controls.
            if (1 <= position && position <= 5) {
                tag.imgArrows.setVisibility(View.GONE);

                if (3 <= position && position <= 4) {
                    if (!activity.state) {
                        tag.btnLeft.setEnabled(false);
                        tag.btnRight.setEnabled(false);
                    }
                    convertView.findViewById(R.id.pnl_select).setVisibility(View.VISIBLE);
                    tag.btnLeft.setTag(tag);
                    tag.btnRight.setTag(tag);

                    if (position == 3) {
                        SharedPreferences spf = activity.getSharedPreferences("POE_PREFS", Context.MODE_MULTI_PROCESS);
                        int hdORsd = spf.getInt(activity.deviceId, 1);
                        dbg.d("HDorSD:" + hdORsd);
                        if (hdORsd == 0) {
                            activity.updateButtonGroup(R.id.btnLeft, tag.btnLeft);
                        } else {
                            activity.updateButtonGroup(R.id.btnRight, tag.btnRight);
                        }

                        tag.btnLeft.setText(R.string.UI_str_hd);
                        tag.btnRight.setText(R.string.UI_str_sd);
                    } else {
                        tag.btnLeft.setText(R.string.UI_str_recvideo_time_30s);
                        tag.btnRight.setText(R.string.UI_str_recvideo_time_60s);

                        if (DeviceSetActivity.recordDuration == 30) {
                            activity.updateButtonGroup(R.id.btnLeft, tag.btnLeft);

                        } else {
                            activity.updateButtonGroup(R.id.btnRight, tag.btnRight);

                        }

                    }
                } else if (position == 1 || position == 2 || position == 5) {
                    if (!activity.state) {
                        tag.slideSwitch.setEnabled(false);
                    }
                    tag.slideSwitch.setVisibility(View.VISIBLE);
                    if (position == 1) {
                        dbg.d("position:" + position + ",  allSafety:" + allSafety);
                        tag.slideSwitch.setStatus(allSafety);

                    } else if (position == 2) {
                        dbg.d("position:" + position + ",  loopVideo:" + loopVideo);

                        tag.slideSwitch.setStatus(loopVideo);
                    } else if (position == 5) {
                        dbg.d("position:" + position + ",  WDR:" + WDR);

                        tag.slideSwitch.setStatus(WDR);
                    }
                    tag.slideSwitch.postInvalidate();

                    // Position 1 sends all-safety, 2 sends loop recording and 5 sends WDR to the
                    // device.
                    tag.slideSwitch.setOnSwitchChangedListener(new OnSwitchChangedListener() {

                        @Override
                        public void onSwitchChanged(SlideSwitch obj, int status) {
                            boolean isEnable = (status == 1 ? true : false);
                            dbg.d("status:" + status + "  isEnable:" + isEnable + "  sPos:" + position);
                            if (position == 1) {
                                activity.transmitService.setAllSafety(isEnable);
                            } else if (position == 2) {
                                activity.transmitService.setLoopVideo(isEnable);
                            } else if (position == 5) {
                                activity.transmitService.setWDR(isEnable);
                            }

                        }

                    });
                }

            } else if (position == 0) {
                final Button btnOK = tag.btnOK;
                tag.editLayout.setVisibility(View.VISIBLE);
                tag.editDevName.setHint(activity.devName);
                tag.imgArrows.setVisibility(View.GONE);
                tag.editDevName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && s.length() > 0) {
                            btnOK.setVisibility(View.VISIBLE);
                            activity.newDevName = "" + s;
                        } else {
                            btnOK.setVisibility(View.INVISIBLE);
                            activity.newDevName = activity.devName;
                        }
                    }
                });
            } else {
                tag.btnSwitchtoAp.setVisibility(View.GONE);
                tag.layoutMain.setVisibility(View.VISIBLE);

                tag.pnl_select.setVisibility(View.GONE);
                tag.editLayout.setVisibility(View.GONE);
                tag.slideSwitch.setVisibility(View.GONE);
                tag.imgArrows.setVisibility(View.VISIBLE);
                tag.txtMuisc.setVisibility(View.GONE);

            }

            tag.count = devInfoTitle.length + 1;
            return convertView;
        }

        /**
         * Reads activity.isIBaby when the adapter is built, so that flag must already hold its
         * final value.
         */
        protected void initDeviceData() {
            if (activity.isIBaby) {
                initiBaby();
            } else {
                initPOE();
            }
        }

        /**
         * Ten fixed rows with no name row.
         */
        private void initBabyApMode() {
            ITEM_COUNT = 10;

            devInfoTitle = new String[ITEM_COUNT];
            devInfoTitle[0] = activity.getString(R.string.a_key_fortification);
            devInfoTitle[1] = activity.getString(R.string.Noise_Detection);
            devInfoTitle[2] = activity.getString(R.string.Motion_Detection);
            devInfoTitle[3] = activity.getString(R.string.Video_Cycle);
            devInfoTitle[4] = activity.getString(R.string.Night_Vision);
            devInfoTitle[5] = activity.getString(R.string.image_quality);
            devInfoTitle[6] = activity.getString(R.string.Video_Length);
            devInfoTitle[7] = activity.getString(R.string.Appease_music);
            devInfoTitle[8] = activity.getString(R.string.Replace_wifi);
            devInfoTitle[9] = activity.getString(R.string.device_information);
            devDrawable = new int[ITEM_COUNT];
            devDrawable[0] = 2130837805;
            devDrawable[1] = 2130837803;
            devDrawable[2] = 2130837798;
            devDrawable[3] = 2130837706;
            devDrawable[4] = 2130837802;
            devDrawable[5] = 2130838015;
            devDrawable[6] = 2130837850;
            devDrawable[7] = 2130837719;
            devDrawable[8] = 2130837863;
            devDrawable[9] = 2130837707;

        }

        /**
         * An owned device gets 13 + 1 = 14 rows, and row 13 shows device information. A shared
         * device gets 13, and row 12 shows device information instead of shared users.
         */
        private void initiBaby() {

            ITEM_COUNT = 13;
            int maxCount = ITEM_COUNT + (activity.isSharedDev ? 0 : 1);

            devInfoTitle = new String[maxCount];
            devDrawable = new int[maxCount];
            devInfoTitle[BB_ITEM_DEVNAME] = activity.getString(R.string.deviceName);
            devDrawable[BB_ITEM_DEVNAME] = 2130837711;

            devInfoTitle[BB_ITEM_OKS] = activity.getString(R.string.a_key_fortification);
            devDrawable[BB_ITEM_OKS] = 2130837805;

            devInfoTitle[BB_ITEM_MOTION_DTC] = activity.getString(R.string.Motion_Detection);
            devDrawable[BB_ITEM_MOTION_DTC] = 2130837798;

            devInfoTitle[BB_ITEM_LOOP_REC] = activity.getString(R.string.Video_Cycle);
            devDrawable[BB_ITEM_LOOP_REC] = 2130837706;

            devInfoTitle[BB_ITEM_NIGHTVISION] = activity.getString(R.string.Night_Vision);
            devDrawable[BB_ITEM_NIGHTVISION] = 2130837802;

            devInfoTitle[BB_ITEM_WDR] = activity.getString(R.string.WDR);
            devDrawable[BB_ITEM_WDR] = 2130838037;
            devInfoTitle[BB_ITEM_TEMP_ALARM] = activity.getString(R.string.UI_str_temperature_alarm);
            devDrawable[BB_ITEM_TEMP_ALARM] = R.drawable.icon_temperature_alarm;

            devInfoTitle[BB_ITEM_TOGGLE_MIRROR] = activity.getString(R.string.UI_str_toggle_mirror);
            devDrawable[BB_ITEM_TOGGLE_MIRROR] = R.drawable.toggle_mirror;

            devInfoTitle[BB_ITEM_TOGGLE_FLIP] = activity.getString(R.string.UI_str_toggle_flip);
            devDrawable[BB_ITEM_TOGGLE_FLIP] = R.drawable.icon_list_video_filp;

            devInfoTitle[BB_ITEM_IMG_QUALITY] = activity.getString(R.string.image_quality);
            devDrawable[BB_ITEM_IMG_QUALITY] = 2130838015;

            devInfoTitle[BB_ITEM_VIDEO_LEN] = activity.getString(R.string.Video_Length);
            devDrawable[BB_ITEM_VIDEO_LEN] = 2130837850;

            devInfoTitle[BB_ITEM_APPEASE_MUSIC] = activity.getString(R.string.Appease_music);
            devDrawable[BB_ITEM_APPEASE_MUSIC] = 2130837719;

            devInfoTitle[BB_ITEM_SHARED_USRS] = activity.getString(R.string.shared_users);
            devDrawable[BB_ITEM_SHARED_USRS] = 2130837919;

            if (activity.isSharedDev) {
                devInfoTitle[BB_ITEM_SHARED_USRS] = activity.getString(R.string.device_information);
                devDrawable[BB_ITEM_SHARED_USRS] = 2130837707;

            } else {
                devInfoTitle[BB_ITEM_COUNT] = activity.getString(R.string.device_information);
                devDrawable[BB_ITEM_COUNT] = 2130837707;

            }

        }

        /**
         * An owned device gets 9 rows, with device information at 8. A shared device gets 8, with
         * device information replacing shared users at 7.
         */
        private void initPOE() {

            ITEM_COUNT = 8;

            int maxCount = ITEM_COUNT + (activity.isSharedDev ? 0 : 1);

            devInfoTitle = new String[maxCount];
            devInfoTitle[0] = activity.getString(R.string.deviceName);
            devInfoTitle[1] = activity.getString(R.string.a_key_fortification);
            devInfoTitle[2] = activity.getString(R.string.Video_Cycle);
            devInfoTitle[3] = activity.getString(R.string.image_quality);
            devInfoTitle[4] = activity.getString(R.string.Video_Length);
            devInfoTitle[5] = activity.getString(R.string.WDR);
            devInfoTitle[6] = activity.getString(R.string.alarm_sound);
            devInfoTitle[7] = activity.getString(R.string.shared_users);

            if (activity.isSharedDev) {
                devInfoTitle[7] = activity.getString(R.string.device_information);
            } else {

                devInfoTitle[8] = activity.getString(R.string.device_information);
            }

            devDrawable = new int[maxCount];
            devDrawable[0] = 2130837711;
            devDrawable[1] = 2130837805;
            devDrawable[2] = 2130837706;
            devDrawable[3] = 2130838015;
            devDrawable[4] = 2130837850;

            devDrawable[5] = 2130837719;

            devDrawable[6] = 2130837719;
            devDrawable[7] = 2130837919;
            if (activity.isSharedDev) {
                devDrawable[7] = 2130837707;
            } else {

                devDrawable[8] = 2130837707;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            if (!activity.state) {
                return false;
            }
            return activity.isIBaby ? isEnableIBaby(position) : isEnablePOE(position);
        }

        /**
         * Matches the AP-mode layout, where rows above 6 are arrow rows.
         */
        private boolean isEnableIBabyApMode(int position) {
            return position > 6;
        }

        private boolean isEnableIBaby(int position) {
            return position > 7;
        }

        private boolean isEnablePOE(int position) {
            return position != 1 && position != 2 && position != 3 && position != 4 && position != 5;
        }
    }

    /**
     * Sends the device-info request off the UI thread, then sleeps 2 s. It changes nothing
     * afterwards; the reply and the end of the refresh arrive through transmitEvent and
     * onRefresh's timer.
     */
    static class GetDataTask extends AsyncTask<Void, Void, Void> {

        final DeviceSetActivity activity;

        GetDataTask(DeviceSetActivity context) {
            activity = context;

        }

        @Override
        protected Void doInBackground(Void... params) {
            dbg.w("refresh data... loading");

            // The service may be absent, in which case nothing is sent and only the 8 s timer ends
            // the refresh.
            if (activity.transmitService != null) {
                activity.transmitService.getDevInfo();
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dbg.w("still loading data.");
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            dbg.w("before loading data");

            // Runs on the UI thread before the background work, so the view can be hidden here
            // directly.
            if (activity.mProgressView != null) {
                activity.mProgressView.setVisibility(View.GONE);
            }

            super.onPreExecute();
        }

    }

}
