package com.zaldefen.ulife.gvap;

import static org.junit.Assert.assertEquals;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.data.DeviceList;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Cloud;

/** The account over GVAP as AppData starts it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GvapAccountTest {
	private final LinkedBlockingQueue<GvapEvent> events = new LinkedBlockingQueue<GvapEvent>();
	private AppData app;
	private GVAPService gvap;

	@Before
	public void setUp() throws Exception {
		Cloud cloud = Cloud.startAll();
		cloud.register("gvap1", "123456", "u@example.org");
		cloud.register("gvap2", "123456", "u@example.org");
		cloud.addDevice("gvapcam1", "Hall", "127.0.0.1:5552");
		cloud.bind("gvap1", "gvapcam1");
		app = (AppData) RuntimeEnvironment.getApplication();
		app.init();
		gvap = app.getGVAPService();
		app.addGvapEventListener("test", new GvapEvent.GvapEventListener() {
			public void onGvapEvent(GvapEvent event) {
				events.add(event);
			}
		});
	}

	@After
	public void tearDown() {
		app.release();
	}

	/** The next result of the command: its action and, if any, the status code. */
	private GvapEvent await(GvapCommand cmd) throws InterruptedException {
		for (GvapEvent e; (e = events.poll(20, TimeUnit.SECONDS)) != null;) {
			if (e.getCommandID() == cmd) {
				return e;
			}
		}
		throw new AssertionError("no answer to " + cmd);
	}

	private String login(String user, String pwd) throws InterruptedException {
		gvap.login(new AccountInfo(user, pwd));
		GvapEvent e = await(GvapCommand.CMD_LOGIN);
		return e.getAction() + " " + e.attach().getStatusCode();
	}

	@Test
	public void loginGetsDeviceList() throws Exception {
		assertEquals("Operation Success 200", login("gvap1", "123456"));
		gvap.getDeviceList();
		DeviceList list = new DeviceList();
		GvapXmlParser.parseDevInfo(new String(await(GvapCommand.CMD_GET_DEVLIST).attach().getContent()), list);
		assertEquals("Hall", list.getDevice("gvapcam1").getUlifeInfo().getDeviceName());
		gvap.getDeviceStatus(list);
		GvapXmlParser.parseDevInfo(new String(await(GvapCommand.CMD_GET_DEVSTATUS).attach().getContent()), list);
		assertEquals("127.0.0.1:5552", list.getDevice("gvapcam1").getPlayURL());
	}

	@Test
	public void wrongPasswordRefused() throws Exception {
		assertEquals("Operation Failed 401", login("gvap1", "654321"));
		gvap.getDeviceList();
		assertEquals(403, await(GvapCommand.CMD_GET_DEVLIST).attach().getStatusCode());
	}

	@Test
	public void registerThenLogin() throws Exception {
		AccountInfo acc = new AccountInfo("gvap3", "abc123");
		acc.setEmail("n@example.org");
		gvap.register(acc);
		assertEquals(GvapAction.OPERATION_SUCCESS, await(GvapCommand.CMD_REGISTER).getAction());
		gvap.register(acc);
		assertEquals(409, await(GvapCommand.CMD_REGISTER).attach().getStatusCode());
		assertEquals("Operation Success 200", login("gvap3", "abc123"));
	}

	@Test
	public void changedPasswordTakesEffect() throws Exception {
		gvap.changePassword(new AccountInfo("gvap2", "123456"), "s3cret");
		assertEquals(GvapAction.OPERATION_SUCCESS, await(GvapCommand.CMD_CHANGE_PASSWORD).getAction());
		assertEquals("Operation Failed 401", login("gvap2", "123456"));
		assertEquals("Operation Success 200", login("gvap2", "s3cret"));
	}
}
