package com.zaldefen.ulife.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.ulife.R;
import com.zaldefen.widget.SlideSwitch;
import com.zaldefen.widget.SlideSwitch.OnSwitchChangedListener;

public class IbabyIpcInfoConfigActivity extends DeviceInfoConfigBaseActivity
		implements OnSwitchChangedListener {

	private static final int INTENT_COUNT = 3;
	private static final int INTENT_REMOTE_AUDIO = 0;
	private static final int INTENT_SHARED = 1;
	private static final int INTENT_DETAILS = 2;

	private static final int SELECTOR_COUNT = 2;
	private static final int SELECTOR_VIDEO_RESOLUTION = 0;
	private static final int SELECTOR_RECORDING_LENGTH = 1;

	private static final int SWITCH_COUNT = 6;
	private static final int SWITCH_WDR = 0;
	private static final int SWITCH_ONE_KEY_SECURE = 1;
	private static final int SWITCH_NOISE_DETECTION = 2;
	private static final int SWITCH_MOTION_DETECTION = 3;
	private static final int SWITCH_CYCLING_RECORDING = 4;
	private static final int SWITCH_NIGHT_VISION = 5;

	private static final int SWITCH_NAMES[] = {};

	private static final int SWITCH_ICONS[] = { R.drawable.module_function_wdr,
			R.drawable.module_function_one_key_secure,
			R.drawable.module_function_noise_detection,
			R.drawable.module_function_motion_detection,
			R.drawable.module_function_cycling_recording,
			R.drawable.module_function_night_vision };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public int getEditableItemCount() {
		return 0;
	}

	@Override
	public int getSelectableItemCount() {
		return SELECTOR_COUNT;
	}

	@Override
	public int getSwitchItemCount() {
		return SWITCH_COUNT;
	}

	@Override
	public int getIntentItemCount() {
		return INTENT_COUNT;
	}

	@Override
	public Object getEditableItem(int section, int position) {
		return null;
	}

	@Override
	public Object getSelectableItem(int section, int position) {
		return null;
	}

	@Override
	public Object getSwitchItem(int section, int position) {
		return null;
	}

	@Override
	public Object getIntentItem(int section, int position) {
		return null;
	}

	@Override
	public View getEditableItemView(LayoutInflater inflater, int section,
			int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getSelectableItemView(LayoutInflater inflater, int section,
			int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getSwitchItemView(LayoutInflater inflater, int section,
			int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.ipc_info_config_item_switch, null);
			IbabyIpcInfoConfigActivity$SwitchItemHolder holder = new IbabyIpcInfoConfigActivity$SwitchItemHolder(this);
			holder.icon = (ImageView) view.findViewById(R.id.item_icon);
			holder.name = (TextView) view.findViewById(R.id.item_name);
			holder.slideSwitch = (SlideSwitch) view.findViewById(R.id.slide);
			view.setTag(holder);
		}
		IbabyIpcInfoConfigActivity$SwitchItemHolder holder = (IbabyIpcInfoConfigActivity$SwitchItemHolder) view.getTag();
		holder.slideSwitch.setTag(position);
		holder.slideSwitch.setOnSwitchChangedListener(this);
		return view;
	}

	@Override
	public View getIntentItemView(LayoutInflater inflater, int section,
			int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void onEditableItemClick(AdapterView parent, View view, int section,
			int position, long id) {

	}

	@Override
	public void onSelectableItemClick(AdapterView parent, View view,
			int section, int position, long id) {

	}

	@Override
	public void onSwitchItemClick(AdapterView parent, View view, int section,
			int position, long id) {

	}

	@Override
	public void onIntentItemClick(AdapterView parent, View view, int section,
			int position, long id) {

	}

	@Override
	public boolean isEnabledEditor(int section, int position) {
		return false;
	}

	@Override
	public boolean isEnabledSelector(int section, int position) {
		return false;
	}

	@Override
	public boolean isEnabledIntent(int section, int position) {
		return true;
	}

	@Override
	public boolean isEnabledSwitch(int section, int position) {
		return false;
	}

	@Override
	public void onSwitchChanged(SlideSwitch slideSwitch, int status) {
		switch ((Integer) slideSwitch.getTag()) {
		case SWITCH_WDR:
			break;
		case SWITCH_CYCLING_RECORDING:
			break;
		case SWITCH_MOTION_DETECTION:
			break;
		case SWITCH_NIGHT_VISION:
			break;
		case SWITCH_NOISE_DETECTION:
			break;
		case SWITCH_ONE_KEY_SECURE:
			break;
		}
	}
}
