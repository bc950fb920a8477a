/*
 * Shows six device setting rows, an SSID text field followed by five switches, and forwards each
 * switch change to the app's TransmitStreamService. onResume builds a fresh DevConfigAdapter,
 * reads "url" and "device-id" from the Intent extras, fetches the service and, if it exists, opens
 * it with video requests off. getView tags each switch with its row position, and onCheckedChanged
 * maps that tag to a service call: 1 silent recording, 2 motion detection, 3 noise detection, 4
 * status light, 5 LED light. Rows are disabled in the list, so only the widgets inside them take
 * input.
 */
package com.zaldefen.ulife.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.media.TransmitStreamService;
import com.zaldefen.widget.MySwitch;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DevConfigActivity extends BaseTitleBarActivity implements CompoundButton.OnCheckedChangeListener {

    final static int DELETE_SUCCESS = 0;
    final static int DELETE_FAIL = 1;
    final static int LIST_ITEM_01 = 2;

    private Button btnDeleteDev;
    private String deviceID;
    private ListView setList;
    /**
     * Holder of the row most recently built or recycled by the adapter; each getView call
     * overwrites it.
     */
    ViewHolder mHolder = null;
    /**
     * Null until onResume sets it, and stays null when the app has no service; onCheckedChanged
     * then does nothing.
     */
    private TransmitStreamService transmitService;

    public static final class ViewHolder {
        public TextView txtDevConfigName;
        public MySwitch mySwitch;
        public Button btn1min;
        public Button btn3min;
        public Button btn5min;
        public EditText edtDevConfig;

        public View pnl_resolution;

        public int count;
        final DevConfigActivity activity;

        public ViewHolder(DevConfigActivity hostActivity) {
            activity = hostActivity;
        }
    }

    public static class DevConfigAdapter extends BaseAdapter {
        /**
         * onResume passes the same activity for both arguments: hostActivity supplies strings and
         * mHolder, activity serves as inflater context and switch listener.
         */
        final DevConfigActivity hostActivity;
        private DevConfigActivity activity;
        private LayoutInflater mInflater;

        private String[] devConfigName;

        public DevConfigAdapter(DevConfigActivity hostActivity, DevConfigActivity activity) {
            this.hostActivity = hostActivity;

            this.activity = activity;
            mInflater = LayoutInflater.from(activity);

            // Six names set the row count to 6, and their indexes are the tags onCheckedChanged
            // switches on.
            devConfigName = new String[6];

            devConfigName[0] = hostActivity.getString(R.string.ssid);
            devConfigName[1] = hostActivity.getString(R.string.enableAudio);	// the switch records sound (4002)
            // Position 2 drives motionDetection and position 3 noiseDetection in onCheckedChanged.
            devConfigName[2] = hostActivity.getString(R.string.on_off);
            devConfigName[3] = hostActivity.getString(R.string.sensitivity);
            devConfigName[4] = hostActivity.getString(R.string.Dev_State_Light);	// status light (4008)
            devConfigName[5] = hostActivity.getString(R.string.Dev_LED_light);	// white LED (4010)

        }

        public int getCount() {
            return devConfigName.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                hostActivity.mHolder = new ViewHolder(hostActivity);
                convertView = mInflater.inflate(R.layout.item_dev_config, null);
                hostActivity.mHolder.txtDevConfigName = (TextView) convertView.findViewById(R.id.txt_dev_config_name);
                hostActivity.mHolder.mySwitch = (MySwitch) convertView.findViewById(R.id.ck_setting_sub_item);
                hostActivity.mHolder.edtDevConfig = (EditText) convertView.findViewById(R.id.edt_dev_config);

                hostActivity.mHolder.pnl_resolution = convertView.findViewById(R.id.pnl_resolution);

                hostActivity.mHolder.txtDevConfigName.setText(devConfigName[position]);

                //update the init status

                if (position == 0) {
                    // The SSID row hides its switch and shows the edit field instead; its tag 0
                    // falls to the default case if it ever fires.
                    hostActivity.mHolder.mySwitch.setVisibility(View.GONE);
                    hostActivity.mHolder.edtDevConfig.setVisibility(View.VISIBLE);
                }

                //bind the tag for callback..
                dbg.d("position:" + position);
                // The tag is the Integer position; onCheckedChanged reads it back through toString
                // and parseInt.
                hostActivity.mHolder.mySwitch.setTag(position);
                // Every switch reports to the activity, which tells them apart only by the tag.
                hostActivity.mHolder.mySwitch.setOnCheckedChangeListener(activity);

                convertView.setTag(hostActivity.mHolder);
            } else {
                hostActivity.mHolder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }

        /**
         * Resets all three length buttons to their normal backgrounds, then marks the one whose id
         * matches v; v's tag must be a ViewHolder whose three buttons are set.
         */
        private void updateRadioGroupVideoLength(View v, boolean ischanged) {
            int idx = v.getId();

            final ViewHolder tag = (ViewHolder) v.getTag();
            dbg.d("idx:" + idx);
            tag.btn1min.setBackgroundResource(R.drawable.btn_1min_normal);
            tag.btn3min.setBackgroundResource(R.drawable.btn_3min_normal);
            tag.btn5min.setBackgroundResource(R.drawable.btn_5min_normal);

            // An id that is none of the three leaves all buttons in the normal state.
            switch (idx) {
            case R.id.btn_1min:
                dbg.d("case0");
                tag.btn1min.setBackgroundResource(R.drawable.btn_1min_checked);
                break;
            case R.id.btn_3min:
                tag.btn3min.setBackgroundResource(R.drawable.btn_3min_checked);
                break;
            case R.id.btn_5min:
                tag.btn5min.setBackgroundResource(R.drawable.btn_5min_checked);
                break;
            }
        }

		@Override
		public boolean isEnabled(int position) {
			// Rows cannot be clicked or selected, but their switches and edit field still react.
			return false;
		}
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if (transmitService == null) {
    		return;
    	}
        // An Integer tag of 3 becomes "3", then 3, and selects noiseDetection.
        switch (Integer.parseInt(buttonView.getTag().toString())) {
        case 1:
        	// transmitService is assigned in onResume; without one the switches send nothing.
        	transmitService.recordVideoSilent(isChecked);
            break;
        case 2:
        	transmitService.motionDetection(isChecked);
            break;
        case 3:
        	transmitService.noiseDetection(isChecked);
            break;
        case 4:
        	transmitService.statusLight(isChecked);
            break;
        case 5:
        	transmitService.LEDLight(isChecked);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_config);
        setList = (ListView) findViewById(R.id.setting_config);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter on every resume, so the rows and their switch listeners are built again.
        DevConfigAdapter devSettingAdapter = new DevConfigAdapter(this, this);
        setList.setAdapter(devSettingAdapter);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // szURL is only logged below.
        String szURL = bundle.getString("url");
        deviceID = bundle.getString("device-id");
        dbg.d("szURL:" + szURL + "  deviceID:" + deviceID);
        Map mapParam = new HashMap();
        mapParam.put("UserName", "admin");
        mapParam.put("Password", "admin");
        mapParam.put("Id", deviceID);
        transmitService = ((AppData) getApplication()).getTransmitStreamService();
        if(transmitService!=null){
        	// Video requesting is switched off before open(); this screen sends only setting
        	// commands through the service.
        	transmitService.setRequestVideo(false);
        	transmitService.open();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
