/*
 * Records microphone audio into a per-device cache file on a background thread and uploads it to
 * the camera through the shared TransmitStreamService. The upload takes two steps: upLoadREQ()
 * asks first, and only when the upload ack event arrives does transmitEvent() send the file, whose
 * data-ack result is then shown.
 */
package com.zaldefen.ulife.ui;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.media.TransmitCommand;
import com.zaldefen.ulife.media.TransmitEvent;
import com.zaldefen.ulife.media.TransmitStreamService;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 录制一段报警音并上传到设备: 先发上传请求 (4051), 设备应答后发送录音文件 (4053).
 */
public class RecordSoundActivity extends BaseTitleBarActivity implements TransmitStreamService.TransmitEventListener {
	private static final int SAMPLE_RATE = 8000;

	private TransmitStreamService transmitService;
	private Button btnRecord;
	private TextView txtState;
	private File soundFile;
	private volatile boolean recording;
	private Thread recordThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_sound);
		((android.view.ViewGroup) findViewById(R.id.layout_title)).addView(barView);
		txtTitle.setText(R.string.sound);
		btnRecord = (Button) findViewById(R.id.btn_record_sound);
		btnRecord.setOnClickListener(this);
		findViewById(R.id.btn_upload_sound).setOnClickListener(this);
		findViewById(R.id.btn_alarm_sounds).setOnClickListener(this);
		txtState = (TextView) findViewById(R.id.txt_record_state);
		// One file per device id, truncated by each new recording.
		soundFile = new File(getCacheDir(), getIntent().getStringExtra("device-id") + "_alarm.pcm");
		transmitService = ((AppData) getApplication()).getTransmitStreamService();
	}

	/** Listens while in front only, as the settings screens do: the one listener is theirs again when this closes. */
	@Override
	protected void onResume() {
		super.onResume();
		if (transmitService != null) {
			transmitService.setTransmitEnventListener(this);
		}
	}

	@Override
	protected void onPause() {
		if (transmitService != null) {
			transmitService.removeTransmitEnventListener(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag ends the record loop, which then releases the microphone.
		recording = false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_record_sound:
			if (recording) {
				stopRecord();
			} else {
				startRecord();
			}
			break;
		case R.id.btn_alarm_sounds:
			startActivity(new Intent(this, DevAlarmSoundActivity.class).putExtra("device-id", getIntent().getStringExtra("device-id")));
			break;
		case R.id.btn_upload_sound:
			// An upload starts only when no recording is running and a non-empty file exists.
			if (!recording && soundFile.length() > 0 && transmitService != null) {
				txtState.setText(R.string.UI_str_waitResult);
				transmitService.upLoadREQ();
			}
			break;
		}
	}

	private void startRecord() {
		recording = true;
		btnRecord.setText(R.string.vrack_recording);
		recordThread = new Thread(new Runnable() {
			public void run() {
				// getMinBufferSize returns a negative error code for unsupported settings; the max
				// keeps the buffer at least 1024 bytes.
				int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), 1024);
				AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				byte[] buf = new byte[size];
				// The file closes through try-with-resources and the recorder is released in
				// finally, even when recording fails.
				try (FileOutputStream out = new FileOutputStream(soundFile)) {
					rec.startRecording();
					while (recording) {
						int n = rec.read(buf, 0, buf.length);
						if (n > 0) {
							// The file is raw 16-bit mono PCM at 8000 Hz with no header: 16000
							// bytes a second, so 5 seconds gives 80000 B.
							out.write(buf, 0, n);
						}
					}
				} catch (Exception e) {
					dbg.e(e);
				} finally {
					rec.release();
				}
			}
		});
		recordThread.start();
	}

	private void stopRecord() {
		recording = false;
		try {
			// Waiting for the thread means the last buffer is written before the size is shown;
			// the UI thread blocks for up to one read.
			recordThread.join();
		} catch (InterruptedException e) {
		}
		btnRecord.setText(R.string.alarm_record);
		txtState.setText(soundFile.length() + " B");
	}

	public void transmitEvent(final TransmitEvent e) {
		// The reply's SubCommand code decides the step; a timeout is recognised by the event's own
		// command instead.
		final int cmd = e.getAttach().getTransmitCmdCode();
		if (e.getCommand() == TransmitCommand.CMD_TIME_OUT) {	// the camera did not answer the upload
			// Events come from the service's thread, so text changes go through runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					txtState.setText(R.string.connect_timeout);
				}
			});
		} else if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_UPLOAD_ACK.CODE) {
			// Sent straight from the event callback once the camera has accepted the upload
			// request.
			transmitService.sendYelp(soundFile.getAbsolutePath());
		} else if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_UPLOAD_DATA_ACK.CODE) {
			// Only Ret 1 counts as success; a missing Ret reads as -1, a failure.
			final boolean ok = e.getAttach().getIntegerParam("Ret") == 1;
			runOnUiThread(new Runnable() {
				public void run() {
					txtState.setText(ok ? R.string.SetSuccess : R.string.SetFail);
				}
			});
		}
	}
}
