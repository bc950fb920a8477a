/*
 * Runs GosIntentService directly with the extras DevInstaller passes and checks each result
 * broadcast. The test lists a binding state seeded in Cloud, deletes it, and expects a repeat
 * query to come back empty.
 */
package com.zaldefen.ulife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zaldefen.sdk.json.DevBindingInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Cloud;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GosIntentServiceTest {
	private Cloud cloud;

	@Before
	public void setUp() throws Exception {
		cloud = Cloud.startAll();
	}

	/** Starts the service as DevInstaller does and returns the result broadcast. */
	private Intent send(String action) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Counts broadcasts first so the loop can tell when the service has answered; it waits at
		// most 100 × 100 ms, about ten seconds.
		int before = sent.size();
		Intent svr = new Intent(action);
		svr.setClass(app, GosIntentService.class);
		svr.putExtra("user_name", "hanna");
		svr.putExtra("checksum", "http-c0ffee");
		Robolectric.buildService(GosIntentService.class, svr).create().startCommand(0, 1);
		for (int i = 0; i < 100 && sent.size() == before; i++)
			Thread.sleep(100);
		// The newest broadcast is taken as the answer. A result_code other than 1 fails, and so
		// does a missing one through the default of 2.
		Intent r = sent.get(sent.size() - 1);
		assertEquals("com.zaldefen.ibaby.ACTION.result", r.getAction());
		assertEquals(1, r.getIntExtra("result_code", 2));
		return r;
	}

	@Test
	public void queryThenDeleteBindingState() throws Exception {
		// Seeded for the same user and checksum that send puts on every request, so the query
		// returns HTTPCAM1 with state 2.
		cloud.reportBinding("hanna", "http-c0ffee", "HTTPCAM1", 2);
		Intent r = send("com.zaldefen.ibaby.ACTION.query_binding_dev");
		assertEquals(17, r.getIntExtra("request_code", -1));
		List<DevBindingInfo> list = r.getParcelableArrayListExtra("dev_list");
		assertEquals("HTTPCAM1", list.get(0).devId);
		assertEquals(2, list.get(0).state);

		r = send("com.zaldefen.ibaby.ACTION.delete_binding_dev");
		assertEquals(18, r.getIntExtra("request_code", -1));
		assertEquals(1, r.getIntExtra("status", 0));
		assertTrue(send("com.zaldefen.ibaby.ACTION.query_binding_dev").getParcelableArrayListExtra("dev_list").isEmpty());
	}
}
