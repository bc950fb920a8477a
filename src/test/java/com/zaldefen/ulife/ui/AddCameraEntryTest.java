/*
 * Logs a registered user into MainActivity and checks that the settings tab's add-by-id button
 * starts DeviceIdActivity. It then binds a device in Cloud outside the app and delivers a new
 * intent to MainActivity. The device list is expected to reload and show that one camera.
 */
package com.zaldefen.ulife.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldefen.ulife.R;
import com.zaldefen.ulife.guide.DeviceIdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.Cloud;

/** Where adding a camera starts and ends on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraEntryTest {

	@Test
	public void settingsOpenTheGuideAndTheListShowsTheCameraAddedMeanwhile() throws Exception {
		Cloud cloud = Cloud.startAll();
		cloud.register("carl", "123456", "carl@mail.org");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity a = c.get();
		((EditText) a.findViewById(R.id.edtUser)).setText("carl");
		((EditText) a.findViewById(R.id.edtPassword)).setText("123456");
		a.findViewById(R.id.btn_login).performClick();
		// The settings tab becomes visible only after the login, which completes on another
		// thread.
		MainActivityTest.waitFor(() -> a.findViewById(R.id.btn_tab_settings).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_tab_settings).performClick();
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.button_add_by_id).performClick();
		// The guide itself is never built; the test only checks which screen was asked for.
		assertEquals(DeviceIdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		cloud.addDevice("7000300000000009", "Attic", "127.0.0.1:5552");
		cloud.bind("carl", "7000300000000009");
		// The test relies on a new intent, as returning to MainActivity would give, to refresh the
		// list with the device bound meanwhile.
		c.newIntent(new Intent(a, MainActivity.class));
		final ListView list = (ListView) a.findViewById(R.id.list_devices);
		MainActivityTest.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
