/*
 * Shows the device id and type passed in the starting Intent and, on the bind button, asks
 * GVAPService to bind that id to the current account; the result comes back as a GvapEvent, which
 * opens the main screen on success or shows a failure message.
 */
package com.zaldefen.ulife.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldefen.ulife.R;
import com.zaldefen.ulife.gvap.GVAPService;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapEvent;
import com.zaldefen.ulife.ui.BaseTitleBarActivity;
import com.zaldefen.ulife.ui.MainActivity;

/**
 * 添加设备向导, DeviceIdActivity 之后: 显示设备ID和类型 (DeviceId, DeviceType), "添加" 把这个ID绑定到
 * 当前账号 (GVAPService.bind); 成功后回到主界面, 设备列表里就有了新设备.
 */
public class GuideSetActivity extends BaseTitleBarActivity implements GvapEvent.GvapEventListener {

	private String deviceId;
	private GVAPService gvap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_set);
		((ViewGroup) findViewById(R.id.pnl_titlebar)).addView(barView);
		deviceId = getIntent().getStringExtra("DeviceId");
		((TextView) findViewById(R.id.txt_device_id)).setText(deviceId);
		((TextView) findViewById(R.id.txt_device_type)).setText(getIntent().getStringExtra("DeviceType"));
		findViewById(R.id.btn_bind_device).setOnClickListener(this);
		gvap = app.getGVAPService();
		// Registered here and removed in onDestroy, so events reach this screen for its whole
		// life, also while it is in the background.
		gvap.addGvapEventListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gvap.removeGvapEventListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnReturn) {
			finish();
		} else if (v.getId() == R.id.btn_bind_device) {
			toast(R.string.guideAddingCam);
			gvap.bind(app.getAccountInfo(), deviceId);
		}
	}

	@Override
	public void onGvapEvent(GvapEvent event) {
		// Only the command is checked, so any bind result, also one started elsewhere, is taken as
		// this screen's.
		if (event.getCommandID() != GvapCommand.CMD_BIND)
			return;
		switch (event.getAction()) {
		case OPERATION_SUCCESS:
			toast(R.string.guideInstallSucess);
			// Leaving the screen is handed to post instead of being done inside the listener call.
			post(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(GuideSetActivity.this, MainActivity.class));
					finish();
				}
			});
			break;
		case OPERATION_FAILED:
			toast(R.string.guideAddCamFalse);
			break;
		// Every other action, such as a connect failure or a reset, shows the timeout text.
		default:
			toast(R.string.guideConnectTimeout);
			break;
		}
	}
}
