/*
 * Builds a dialog holding a list with one row per DSP configuration entry, backed by one
 * DSP.Configs object that the native decoder fills and reads. show() first asks the decoder for
 * its DSP state and opens the dialog only when that state is 1; it then pulls the current values
 * and refreshes the list. Each row shows either a switch or a text field with SET and GET buttons.
 * A toggle or SET writes into the shared configs, sends them to the decoder and reads them back,
 * so the row shows what the decoder holds. Row width comes from a static field set by the
 * constructor, so a dialog must be built before any row.
 */
package com.spoledge.aacdecoder;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.utils.DimenUtils;
import com.zaldefen.ulife.R;

/**
 * 显示对话框
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DSPSettingsDialog {
    private AlertDialog mDlg;
    /**
     * Shared with the adapter by reference through updateData, so native reads into it also change
     * what the list shows once rows are rebound.
     */
    private   DSP.Configs mConfigs = new DSP.Configs();
    private ListView              mListView;
    private TextView              mEmptyView;
    /**
     * Package-visible and static so DSPItemHolder can size its rows; set to four fifths of the
     * screen width in the constructor.
     */
    static int                    mWinWidth;
    private static int            mWinHeight;

    private Adapter mAdapter;

    public void dismiss() {
        mDlg.dismiss();
    }
    /**
     * Fills the shared configs from the decoder without refreshing the list; the new values appear
     * only when rows are next bound.
     */
    public void getDspConfigs(){
    	Decoder.nativeDspGet(mConfigs);
    }
    public DSPSettingsDialog(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For a 1080 pixel wide screen this gives 1080 * 4 / 5 = 864 pixels, with integer math
        // truncating any fraction.
        mWinWidth = dm.widthPixels * 4 / 5;
        mWinHeight = DimenUtils.dip2px(context, 260);
        // The height that is kept is a third of the screen height, replacing the dip-based value
        // assigned just above.
        mWinHeight = dm.heightPixels / 3;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWinWidth, mWinHeight);
        FrameLayout base = new FrameLayout(context);
        base.setLayoutParams(params);

        mListView = new ListView(context);
        mListView.setLayoutParams(params);
        mListView.setDividerHeight(DimenUtils.dip2px(context, 10));
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        base.addView(mListView);
        // From here on the adapter and the dialog hold the same DSP.Configs object.
        mAdapter.updateData(mConfigs);

        mEmptyView = new TextView(context);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText(R.string.str_decoder_empty);
        mEmptyView.setVisibility(View.GONE);
		base.addView(mEmptyView);
		// The list shows this text only when the adapter reports no rows.
		mListView.setEmptyView(mEmptyView);

		mDlg = new AlertDialog.Builder(context).setTitle("").setCancelable(true).setView(base).create();
    }

	public void show() {
		// The dialog opens only when the decoder reports DSP state 1; any other value shows a
		// short toast instead.
		int initState = Decoder.nativeDspState();
		if (initState == 1) {
			mDlg.show();
			// Values are re-read on every show so the rows reflect the decoder's current settings
			// rather than those from the last time the dialog was open.
			Decoder.nativeDspGet(mConfigs);
			mAdapter.updateData(mConfigs);
			// Clearing these flags lets the rows' text fields take focus and bring up the soft
			// keyboard.
			mDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
											| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			mDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			Toast.makeText(mDlg.getContext(), "亲, 请先打开音频~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds each E_CONFIG entry to a row and handles the row's switch, buttons and seek bar,
	 * writing changes into configs and round-tripping them through the decoder.
	 */
	static class Adapter extends BaseAdapter implements View.OnClickListener,
			CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

		DSP.Configs configs = new DSP.Configs();
		private Handler mHandler = new Handler(Looper.getMainLooper());

		/**
		 * Sends the edited values to the decoder, then reads them back so the rows show what the
		 * decoder actually kept, and redraws the list.
		 */
		private void update() {
			Decoder.nativeDspSet(configs);
			Decoder.nativeDspGet(configs);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One row per E_CONFIG constant, regardless of the contents of configs.
			return DSP.E_CONFIG.values().length;
		}

		@Override
		public Object getItem(int position) {
			return DSP.E_CONFIG.values()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DSPItemHolder vh = null;
			if (convertView == null) {
				vh = new DSPItemHolder(parent.getContext());
				convertView = vh;
			} else {
				vh = (DSPItemHolder) convertView;
			}
			// Recorded so the click and toggle handlers, which only receive the view, can find the
			// config entry for a recycled row.
			vh.position = position;

			DSP.E_CONFIG curConfig = DSP.E_CONFIG.parse(position);
			float value = configs.getValue(curConfig);
			boolean isReturnSucc = true;
			// A value that truncates to -2015 disables the whole row: -2015.4 becomes -2015 and
			// greys out the row, while any other value leaves it enabled.
			if ((int)value == -2015) {
				isReturnSucc = false;
			}
			vh.txtLabel.setText(curConfig.label);

			vh.btnSet.setTag(vh);
			vh.btnGet.setTag(vh);
			vh.btnSet.setOnClickListener(this);
			vh.btnGet.setOnClickListener(this);
			vh.swButton.setTag(vh);
			// The listener is removed while updateUi sets the checked state, so binding a row does
			// not fire onCheckedChanged and send a value to the decoder.
			vh.swButton.setOnCheckedChangeListener(null);
			vh.updateUi(curConfig.isSwitch, curConfig.isReadOnly, value);
			vh.swButton.setOnCheckedChangeListener(this);
			vh.setEnabled(isReturnSucc);
			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DSPItemHolder vh = (DSPItemHolder) buttonView.getTag();
			int value = 0;
			DSP.E_CONFIG curConfig = DSP.E_CONFIG.values()[vh.position];
			// A checked switch stores 1 and an unchecked one stores 0.
			if (isChecked) {
				value = 1;
			} else {
				value = 0;
			}
			configs.setValue(curConfig, value);
			update();
		}

		@Override
		public void onClick(View v) {
			DSPItemHolder vh = (DSPItemHolder) v.getTag();
			DSP.E_CONFIG curConfig = DSP.E_CONFIG.values()[vh.position];

			// The button is told apart by its text: SET parses the field and writes the value, and
			// any other button (GET) re-reads all values from the decoder.
			if (((Button) v).getText().equals("SET")) {
				float newValue;
				try {
					newValue = Float.parseFloat(vh.editValue.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				configs.setValue(curConfig, newValue);
				update();
			} else {
				Decoder.nativeDspGet(configs);
				notifyDataSetChanged();
			}
		}

		/**
		 * A null argument keeps the current configs and only refreshes the list.
		 */
		public void updateData(DSP.Configs inConfigs) {
			if (inConfigs != null) {
				configs = inConfigs;
			}
			notifyDataSetChanged();
		}

		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
			// Each progress change posts its own task to the main thread 50 ms later, so several
			// tasks can queue up. Each task sets agcLevel, shows the value in a toast and
			// round-trips the configs through the decoder.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					configs.agcLevel = progress;
					Toast.makeText(seekBar.getContext(), progress+"", Toast.LENGTH_SHORT).show();
					Decoder.nativeDspSet(configs);
					Decoder.nativeDspGet(configs);
					notifyDataSetChanged();
				}
			}, 50);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Row view that also serves as its own holder; getView casts recycled views back to this
	 * class.
	 */
	static class DSPItemHolder extends RelativeLayout {
		int position;

		EditText editValue;
		Button btnSet;
		Button btnGet;
		Switch swButton;
		TextView txtLabel;

		SeekBar seekBar;
		public DSPItemHolder(Context context) {
			super(context);
			txtLabel = new TextView(context);
			editValue = new EditText(context);
			editValue.setInputType(InputType.TYPE_CLASS_NUMBER);
			swButton = new Switch(context);
			btnSet = new Button(context);
			btnGet = new Button(context);

			btnSet.setText("SET");
			btnGet.setText("GET");

			seekBar = new SeekBar(context);
			addViews(context);

			// Uses the static width, so if no DSPSettingsDialog has been constructed yet the width
			// is 0.
			setLayoutParams(new AbsListView.LayoutParams(DSPSettingsDialog.mWinWidth, LayoutParams.WRAP_CONTENT));
		}

		private void addViews(Context context) {
			// The label sits top-left at half the row width. The text field and the switch share
			// the top-right spot, and updateUi keeps only one of them visible.
			LayoutParams llLp = new LayoutParams(DSPSettingsDialog.mWinWidth / 2, DimenUtils.dip2px(context, 28));
			llLp.addRule(ALIGN_PARENT_LEFT);
			llLp.addRule(ALIGN_PARENT_TOP);
			// The label needs an id so the buttons and the seek bar can be placed below it.
			txtLabel.setId(538248741);
			addView(txtLabel, llLp);
			LayoutParams srlp = new LayoutParams(DSPSettingsDialog.mWinWidth / 2, LayoutParams.WRAP_CONTENT);
			srlp.addRule(ALIGN_PARENT_RIGHT);
			srlp.addRule(ALIGN_PARENT_TOP);
			addView(editValue, srlp);
			LayoutParams sw = new LayoutParams(DSPSettingsDialog.mWinWidth / 2, LayoutParams.WRAP_CONTENT);
			sw.addRule(ALIGN_PARENT_RIGHT);
			sw.addRule(ALIGN_PARENT_TOP);
			addView(swButton, sw);
			LayoutParams bl = new LayoutParams(DSPSettingsDialog.mWinWidth / 2, LayoutParams.WRAP_CONTENT);
			bl.addRule(ALIGN_PARENT_LEFT);
			bl.addRule(BELOW, 538248741);
			bl.topMargin = DimenUtils.dip2px(context, 8);
			addView(btnSet, bl);
			// Full-width seek bar under the label, starting hidden.
			LayoutParams seekLayoutParams = new LayoutParams(DSPSettingsDialog.mWinWidth, LayoutParams.WRAP_CONTENT);
			seekLayoutParams.addRule(ALIGN_PARENT_LEFT);
			seekLayoutParams.addRule(BELOW, 538248741);
			seekLayoutParams.topMargin = DimenUtils.dip2px(context, 8);
			seekBar.setVisibility(View.GONE);
			addView(seekBar, seekLayoutParams);
			LayoutParams br = new LayoutParams(DSPSettingsDialog.mWinWidth / 2, LayoutParams.WRAP_CONTENT);
			br.addRule(ALIGN_PARENT_RIGHT);
			br.addRule(BELOW, 538248741);
			br.topMargin = DimenUtils.dip2px(context, 8);
			addView(btnGet, br);
		}

		@Override
		public void setEnabled(boolean isEnable) {
			txtLabel.setEnabled(isEnable);
			editValue.setEnabled(isEnable);
			btnSet.setEnabled(isEnable);
			btnGet.setEnabled(isEnable);
			swButton.setEnabled(isEnable);
			seekBar.setEnabled(isEnable);
		}

		public void updateUi(boolean isSwitch, boolean readOnly, float value) {
			editValue.setEnabled(readOnly);
			// Switch entries hide the text field and both buttons. The switch is checked only when
			// the value equals exactly 1, so 1.0 checks it while 0 or 0.5 leave it off.
			if (isSwitch) {
				swButton.setVisibility(View.VISIBLE);
				editValue.setVisibility(View.GONE);
				btnSet.setVisibility(View.GONE);
				btnGet.setVisibility(View.GONE);
				if (value == 1) {
					swButton.setChecked(true);
				} else {
					swButton.setChecked(false);
				}
			} else {
				editValue.setText(String.valueOf(value));
				editValue.setVisibility(View.VISIBLE);
				// Read-only entries keep GET but hide SET.
				if (readOnly) {
					btnSet.setVisibility(View.GONE);
				} else {
					btnSet.setVisibility(View.VISIBLE);
				}
				btnGet.setVisibility(View.VISIBLE);
				swButton.setVisibility(View.GONE);
			}
		}
	}
}
