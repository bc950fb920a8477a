/*
 * Runs one refresh cycle for DeviceInfoConfigBaseActivity. Before starting, it hides the
 * activity's empty-view progress; then, off the main thread, it asks the transmit service for
 * device info and waits 2 seconds. Results do not return through the task but arrive at the
 * activity's transmitEvent.
 */
package com.zaldefen.ulife.ui;

import android.os.AsyncTask;
import android.view.View;

import com.zaldefen.sdk.debug.dbg;

class GetDataTask extends AsyncTask<Void, Void, Void> {
	final DeviceInfoConfigBaseActivity activity;

	GetDataTask(DeviceInfoConfigBaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		dbg.w("refresh data... loading");
		// transmitService is null when the activity never obtained one; the request is then
		// skipped.
		if (activity.transmitService != null) {
			activity.transmitService.getDevInfo();
		}

		try {
			// The pause only delays the end of the task; onPostExecute only logs.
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
		if (activity.mProgressView != null) {
			activity.mProgressView.setVisibility(View.GONE);
		}
		super.onPreExecute();
	}
}
