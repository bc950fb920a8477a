/*
 * Configuration screen for one camera type that fills the base activity's list callbacks with
 * three sections: six on/off switch rows, two text-only selector rows and three text-only intent
 * rows. Switch rows show the base class's current flag values. When a switch is toggled, the new
 * state is pushed to transmitService, and a click on an intent row becomes a handler message.
 * Editable rows, selector clicks and per-row data objects are not provided, so those callbacks
 * return 0, null or false.
 */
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

	/**
	 * Counts are returned to the base class; each group of index constants below must stay in the
	 * same order as its name array and, for switches, as SWITCH_ICONS and the flag array built in
	 * getSwitchItemView.
	 */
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

	/**
	 * Indexed by the SWITCH_ constants, so SWITCH_NAMES[SWITCH_NIGHT_VISION], index 5, is the
	 * night vision label and pairs with the last icon in SWITCH_ICONS.
	 */
	private static final int SWITCH_NAMES[] = { R.string.WDR, R.string.a_key_fortification,
			R.string.Noise_Detection, R.string.Motion_Detection,
			R.string.Video_Cycle, R.string.Night_Vision };
	private static final int SELECTOR_NAMES[] = { R.string.image_quality, R.string.Video_Length };
	private static final int INTENT_NAMES[] = { R.string.Appease_music, R.string.shared_users, R.string.device_information };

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
		// The subtraction expects positions numbered across sections with the six switch rows
		// first, so the first selector arrives as position 6 and maps to SELECTOR_NAMES[0].
		return textRow(inflater, SELECTOR_NAMES[position - SWITCH_COUNT]);
	}

	/** a row with only its name (the switch row without its switch) */
	private View textRow(LayoutInflater inflater, int name) {
		// Reuses the switch row layout so text rows line up with switch rows; hiding the slide
		// with GONE also removes the space it takes. A new view is inflated on every call.
		View view = inflater.inflate(R.layout.ipc_info_config_item_switch, null);
		((TextView) view.findViewById(R.id.item_name)).setText(name);
		view.findViewById(R.id.slide).setVisibility(View.GONE);
		return view;
	}

	@Override
	public View getSwitchItemView(LayoutInflater inflater, int section,
			int position, View convertView, ViewGroup parent) {
		// Holder pattern: findViewById runs once per inflated row, and the holder is kept in the
		// view's tag for later reuse.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.ipc_info_config_item_switch, null);
			SwitchItemHolder holder = new SwitchItemHolder(this);
			holder.icon = (ImageView) view.findViewById(R.id.item_icon);
			holder.name = (TextView) view.findViewById(R.id.item_name);
			holder.slideSwitch = (SlideSwitch) view.findViewById(R.id.slide);
			view.setTag(holder);
		}
		// Every field is rebound below because a recycled view may still show another switch's
		// icon, name, state and tag.
		SwitchItemHolder holder = (SwitchItemHolder) view.getTag();
		holder.icon.setImageResource(SWITCH_ICONS[position]);
		holder.name.setText(SWITCH_NAMES[position]);
		// Snapshot of the base class's flags taken on each bind, ordered like the SWITCH_
		// constants so on[position] is this row's state.
		boolean[] on = { enableWDR, enableOneKeySecure, enableNoiseDetection, enableMotionDetection, enableCycliingRecording, nightVision };
		holder.slideSwitch.setStatus(on[position]);
		// The position tag is how onSwitchChanged knows which setting changed, since this one
		// listener serves all six switches.
		holder.slideSwitch.setTag(position);
		holder.slideSwitch.setOnSwitchChangedListener(this);
		return view;
	}

	@Override
	public View getIntentItemView(LayoutInflater inflater, int section,
			int position, View convertView, ViewGroup parent) {
		// Same numbering as selectors: intents come after 6 switches and 2 selectors, so position
		// 8 maps to INTENT_NAMES[0].
		return textRow(inflater, INTENT_NAMES[position - SWITCH_COUNT - SELECTOR_COUNT]);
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
		// The message is picked by section, and the array follows the INTENT_NAMES order: remote
		// audio, shared users, device details.
		int[] msgs = { LIST_ITEM_05, MSG_SHARED_USERS, MSG_DEV_ABOUT };	// record sound, shared users, about
		sendEmptyMessage(msgs[section]);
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
		// Only intent rows report as enabled; switch rows change through their SlideSwitch
		// listener, and onSwitchItemClick does nothing.
		return true;
	}

	@Override
	public boolean isEnabledSwitch(int section, int position) {
		return false;
	}

	@Override
	public void onSwitchChanged(SlideSwitch slideSwitch, int status) {
		// With no transmitService the change is dropped, and nothing is sent for this toggle.
		if (transmitService == null) {
			return;
		}
		// Status 1 counts as on; any other value counts as off.
		boolean on = status == 1;
		// Unboxes the row position stored by getSwitchItemView, which matches the SWITCH_
		// constants.
		switch ((Integer) slideSwitch.getTag()) {
		case SWITCH_WDR:
			transmitService.setWDR(on);
			break;
		case SWITCH_CYCLING_RECORDING:
			transmitService.setLoopVideo(on);
			break;
		case SWITCH_MOTION_DETECTION:
			transmitService.setMotion(on);
			break;
		case SWITCH_NIGHT_VISION:
			transmitService.setNight(on);
			break;
		case SWITCH_NOISE_DETECTION:
			transmitService.setNoise(on);
			break;
		case SWITCH_ONE_KEY_SECURE:
			transmitService.setAllSafety(on);
			break;
		}
	}

	static class ViewHolder {

		public ImageView icon;
		public TextView name;
	}

	/**
	 * Adds the switch widget to the shared icon and name holder and keeps the owning activity in
	 * outer.
	 */
	static class SwitchItemHolder extends ViewHolder {

		public SlideSwitch slideSwitch;
		final IbabyIpcInfoConfigActivity outer;
		SwitchItemHolder(IbabyIpcInfoConfigActivity activity){
			outer = activity;
		}
	}
}
