/*
 * Runs the app's sharing, share-notice, push-switch, alarm and about screens under Robolectric the
 * way a user would, against a Cloud from the standin package. setUp calls Cloud.startAll(),
 * registers NoticeService's binder with the application and builds MainActivity. Each test then
 * logs in through the login form with login(), which first registers the user and binds any listed
 * devices in the cloud. A second GVAPService from otherPhone() acts as another user's phone, so
 * share offers and replies pass through the cloud between two sessions. Activities the app starts
 * are taken from the start queue and built with next(), and waitFor is given conditions on results
 * that arrive later.
 */
package com.zaldefen.ulife.ui;

import static com.zaldefen.ulife.ui.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.NoticeService;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.data.DBHelper;
import com.zaldefen.ulife.gvap.GVAPService;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.widget.PullToRefreshGridView;

import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.GvapCloudServer;

/** Sharing, share notices, the push switch, alarms and about, as a user runs them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	private Cloud cloud;
	private AppData app;
	/**
	 * Kept beside main so a test can hand the running activity a new intent, as the accept path
	 * does with newIntent.
	 */
	private ActivityController<MainActivity> mainCtl;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		cloud = Cloud.startAll();
		app = (AppData) RuntimeEnvironment.getApplication();
		// the device binds the service the app asks for
		NoticeService svc = Robolectric.setupService(NoticeService.class);
		// Robolectric connects bindService only to binders a test registers, so this must happen
		// before MainActivity is built on the next line; any bind the activity makes during setup
		// is answered with svc's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NoticeService.class), svc.onBind(null));
		main = (mainCtl = Robolectric.buildActivity(MainActivity.class).setup()).get();
	}

	/**
	 * Every account gets the password "123456", which is also what the form types. Device names
	 * come from the id's tail: for "7000000000000025", substring(14) is "25", giving "Cam 25",
	 * which the alarm test reads back. An id shorter than 14 characters would make substring
	 * throw.
	 */
	private void login(String user, String... devices) throws Exception {
		cloud.register(user, "123456", user + "@mail.org");
		for (String d : devices) {
			cloud.addDevice(d, "Cam " + d.substring(14), "127.0.0.1:5552");
			cloud.bind(user, d);
		}
		((EditText) main.findViewById(R.id.edtUser)).setText(user);
		((EditText) main.findViewById(R.id.edtPassword)).setText("123456");
		main.findViewById(R.id.btn_login).performClick();
		// Login counts as done once the device list is shown.
		waitFor(() -> main.findViewById(R.id.list_devices).getVisibility() == View.VISIBLE);
	}

	/** Another phone: the same GVAP code logged in as the other user. */
	private GVAPService otherPhone(String user) {
		// Uses the same init, start and login order as the app. The caller owns the returned
		// service and releases it at the end of its test.
		GVAPService s = new GVAPService();
		s.init(app);
		s.start();
		s.login(new AccountInfo(user, "123456"));
		return s;
	}

	private <T extends Activity> T next(Activity from, Class<T> cls) {
		// This takes the intent off the queue. The intent is then passed to buildActivity so the
		// new activity receives its extras.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private View openSettingsRow(int row) {
		main.findViewById(R.id.btn_tab_settings).performClick();
		// Lets the tab switch run before the list is read.
		ShadowLooper.idleMainLooper();
		ListView rows = (ListView) main.findViewById(R.id.lv_setting);
		// The row is built from the adapter rather than taken from the screen, and then clicked.
		// The same view is returned so the test can read its widgets: row 1 is alarms, 2 is the
		// version and 3 is the push switch.
		View v = rows.getAdapter().getView(row, null, rows);
		rows.performItemClick(v, row, 0);
		return v;
	}

	@Test
	public void receiverSeesTheNoticeAcceptsAndGetsTheDevice() throws Exception {
		// The sharing owner exists only in the cloud; the app on this device is logged in as rita.
		cloud.register("olaf", "123456", "olaf@mail.org");
		cloud.addDevice("7000000000000021", "Garden", "127.0.0.1:5552");
		cloud.bind("olaf", "7000000000000021");
		login("rita");
		// Logging in has started NoticeService.
		assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		GVAPService olaf = otherPhone("olaf");
		olaf.shareDevices("7000000000000021", "rita", 1);
		// Peek leaves the intent in the queue for next() to take.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next(main, ActivityShowSharingNotice.class);
		// Lets the notice activity show its dialog.
		ShadowLooper.idleMainLooper();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("olaf shares a camera with you", shadowOf(dlg).getTitle().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Accepting starts MainActivity again. Robolectric does not deliver that intent to the
		// running activity, so the test passes it in here.
		mainCtl.newIntent(back);
		final ListView list = (ListView) main.findViewById(R.id.list_devices);
		// Device list items are Maps; the shared device should appear under its cloud name.
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if ("Garden".equals(((Map) list.getAdapter().getItem(i)).get("title")))
					return true;
			return false;
		});
		assertEquals(Integer.valueOf(1), cloud.devices.get("7000000000000021").sharedWith.get("rita"));
		olaf.release();
	}

	@Test
	public void refusingAnswersTheCloudAndAddsNothing() throws Exception {
		cloud.register("olga", "123456", "olga@mail.org");
		cloud.addDevice("7000000000000022", "Shed", "127.0.0.1:5552");
		cloud.bind("olga", "7000000000000022");
		login("ruth");
		GVAPService olga = otherPhone("olga");
		olga.shareDevices("7000000000000022", "ruth", 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next(main, ActivityShowSharingNotice.class);
		ShadowLooper.idleMainLooper();
		// A one-element array lets the lambda count. The listener is added before the refusal
		// click, so both the refusal and the later accept are counted, giving 2.
		int[] replies = { 0 };
		app.addGvapEventListener("test", e -> replies[0] += e.getCommandID() == GvapCommand.CMD_REPLY_SHARE ? 1 : 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// an accept after the refusal finds no offer left
		app.getGVAPService().replySharedInfo("7000000000000022", true);
		waitFor(() -> replies[0] == 2);
		// Neither the refusal nor the accept that came after it added ruth.
		assertFalse(cloud.devices.get("7000000000000022").sharedWith.containsKey("ruth"));
		olga.release();
	}

	@Test
	public void ownerListsAddsAndRemovesSharedUsers() throws Exception {
		cloud.register("pia", "123456", "pia@mail.org");
		login("otto", "7000000000000023");
		// pia is put into the cloud record before the screen opens, so the first load lists
		// exactly one user.
		cloud.devices.get("7000000000000023").sharedWith.put("pia", 1);
		// With is_shared false the add button is shown. The next test leaves the extra out and
		// expects the button to be gone.
		Intent open = new Intent(main, DevSharedUsersActivity.class).putExtra("device-id", "7000000000000023")
				.putExtra("is_shared", false);
		DevSharedUsersActivity users = Robolectric.buildActivity(DevSharedUsersActivity.class, open).setup().get();
		GridView grid = ((PullToRefreshGridView) users.findViewById(R.id.ptr_userlist)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("pia", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txt_user_name)).getText());
		// add: the cloud offers the device to the user
		cloud.register("rolf", "123456", "rolf@mail.org");
		GVAPService rolf = otherPhone("rolf");
		int[] pushed = { 0 };
		// Added before the share click so the offer pushed to rolf is counted.
		rolf.addGvapEventListener(e -> pushed[0] += e.getCommandID() == GvapCommand.CMD_NOTIFY_SHARE ? 1 : 0);
		users.findViewById(R.id.btn_share).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edt_add_email)).setText("Rolf");
		add.findViewById(R.id.btn_add).performClick();
		waitFor(() -> pushed[0] == 1);
		// The offer only becomes a share once rolf accepts from his phone.
		rolf.replySharedInfo("7000000000000023", true);
		waitFor(() -> cloud.devices.get("7000000000000023").sharedWith.containsKey("rolf"));
		// an unknown user is refused
		users.findViewById(R.id.btn_share).performClick();
		add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edt_add_email)).setText("nobody");
		add.findViewById(R.id.btn_add).performClick();
		waitFor(() -> "No such user".equals(ShadowToast.getTextOfLatestToast()));
		// remove
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.txt_remove).performClick();
		waitFor(() -> !cloud.devices.get("7000000000000023").sharedWith.containsKey("pia") && grid.getAdapter().getCount() == 1);
		users.findViewById(R.id.btn_return).performClick();
		assertTrue(users.isFinishing());
		rolf.release();
	}

	@Test
	public void aSharedDeviceHasNoAddButton() throws Exception {
		login("quin");
		// The id is unknown to the cloud and no is_shared extra is given.
		Intent open = new Intent(main, DevSharedUsersActivity.class).putExtra("device-id", "7000000000000024");
		DevSharedUsersActivity users = Robolectric.buildActivity(DevSharedUsersActivity.class, open).setup().get();
		assertEquals(View.GONE, users.findViewById(R.id.btn_share).getVisibility());
	}

	@Test
	public void pushSwitchIsKeptPerUser() throws Exception {
		login("sam");
		View row = openSettingsRow(3);
		Switch sw = (Switch) row.findViewById(R.id.setting_switch);
		// The switch starts on for a user with nothing stored.
		assertTrue(sw.isChecked());
		Thread.sleep(300); // showing the row saved the state once already
		sw.performClick();
		// A separate DBHelper reads the stored flag. sam is now off, while tom, who never logged
		// in, still reads as enabled, so the flag is kept per user.
		DBHelper db = new DBHelper(app);
		waitFor(() -> !db.isPushEnabled("sam"));
		assertTrue(db.isPushEnabled("tom"));
		assertFalse(main.isCurrentUserNeedPush());
		// The row is rebuilt from storage, so it shows the saved off state.
		assertFalse(((Switch) openSettingsRow(3).findViewById(R.id.setting_switch)).isChecked());
	}

	@Test
	public void alarmsTheCloudReportsAreListed() throws Exception {
		login("una", "7000000000000025");
		GvapCloudServer.alarm("7000000000000025", "motion");
		// The alarm reaches the app through the logged-in account; the list is read only once it
		// exists.
		waitFor(() -> app.getAccountInfo().getAlarmList() != null);
		openSettingsRow(1);
		ActionAlarmActivity alarms = next(main, ActionAlarmActivity.class);
		ListView list = (ListView) alarms.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View item = list.getAdapter().getView(0, null, list);
		// The title is the device name that login gave the cloud, not the id.
		assertEquals("Cam 25", ((TextView) item.findViewById(R.id.layout_action_alarm_list_item_title)).getText());
		assertEquals("7000000000000025", ((TextView) item.findViewById(R.id.layout_action_alarm_list_item_deviceid)).getText());
		alarms.findViewById(R.id.btn_return).performClick();
		assertTrue(alarms.isFinishing());
	}

	@Test
	public void anAlarmOlderThanTwoDaysShowsItsDate() throws Exception {
		login("olga", "7000000000000026");
		// the host's clock starts in 1970, so the alarm is older still
		GvapCloudServer.alarm("7000000000000026", "motion", new GregorianCalendar(1969, 2, 15, 12, 0).getTimeInMillis() / 1000);
		waitFor(() -> app.getAccountInfo().getAlarmList() != null);
		openSettingsRow(1);
		ListView list = (ListView) next(main, ActionAlarmActivity.class).findViewById(android.R.id.list);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("1969-3-15", ((TextView) item.findViewById(R.id.layout_action_alarm_list_item_alarm_data)).getText());
	}

	@Test
	public void versionRowShowsTheVersionAndOpensAbout() throws Exception {
		login("vera");
		// Row 2 shows the version; opening the row starts AboutActivity.
		View row = openSettingsRow(2);
		assertEquals("1.0.0", ((TextView) row.findViewById(R.id.setting_version)).getText());
		AboutActivity about = next(main, AboutActivity.class);
		about.findViewById(R.id.btn_return).performClick();
		assertTrue(about.isFinishing());
	}
}
