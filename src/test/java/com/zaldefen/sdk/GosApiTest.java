package com.zaldefen.sdk;

import static org.junit.Assert.*;

import android.app.Application;

import com.zaldefen.sdk.json.DevListInfoParser;
import com.zaldefen.sdk.json.FindPwdRespParser;
import com.zaldefen.sdk.json.LoginRespParser;
import com.zaldefen.sdk.json.RespDataParser;
import com.zaldefen.sdk.net.HttpCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Cloud;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GosApiTest {
	private Cloud cloud;

	@Before
	public void setUp() throws Exception {
		cloud = Cloud.startAll();
		cloud.register("hanna", "secret", "hanna@mail.example");
		assertTrue(GosApi.initApi(RuntimeEnvironment.getApplication(), "en"));
	}

	/** Runs one call and waits for the reply its parser got. */
	static <T extends RespDataParser> T await(T parser, BiConsumer<HttpCallback, T> call) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Object[] got = new Object[1];
		call.accept(new HttpCallback() {
			public void onResponseDone(RespDataParser p, int code, int r1, int r2) { got[0] = p; done.countDown(); }
			public void onResponseError(Exception e, int code, int r1, int r2) { got[0] = e; done.countDown(); }
			public void onConnectionTimeout(int r1, int r2) { done.countDown(); }
		}, parser);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertSame(parser, got[0]);
		return parser;
	}

	@Test
	public void findPassword() throws Exception {
		assertEquals(1, await(new FindPwdRespParser(), (cb, p) -> GosApi.findPassword("hanna", "hanna@mail.example", cb, p, 1)).getStateCode());
		FindPwdRespParser r = await(new FindPwdRespParser(), (cb, p) -> GosApi.findPassword("nosuchuser", "hanna@mail.example", cb, p, 1));
		assertEquals("user nosuchuser does not exist", r.getDescription());
		r = await(new FindPwdRespParser(), (cb, p) -> GosApi.findPassword("hanna", "bob@mail.example", cb, p, 1));
		assertEquals(305, r.getErrorCode());
	}

	@Test
	public void loginThenListDevices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		cloud.addDevice("HTTPCAM1", "door", "127.0.0.1:5552");
		cloud.bind("hanna", "HTTPCAM1");
		GosApi.updateUsrLogined(app, "hanna");
		// no session yet, then a wrong password
		assertEquals(203, await(new DevListInfoParser(), (cb, p) -> GosApi.listDevices(0, 10, cb, p, 1, 0)).getErrorCode());
		assertEquals(304, await(new LoginRespParser(), (cb, p) -> GosApi.login("hanna", "wrong", "tok", cb, p, 2)).getErrorCode());

		LoginRespParser login = await(new LoginRespParser(), (cb, p) -> GosApi.login("hanna", "secret", "tok", cb, p, 2));
		assertTrue(login.sessionInfo.startsWith("hanna"));
		GosApi.updateSessionInfo(app, login.sessionInfo);
		DevListInfoParser list = await(new DevListInfoParser(), (cb, p) -> GosApi.listDevices(0, 10, cb, p, 1, 0));
		assertEquals(1, list.recordCount);
		assertEquals("HTTPCAM1", list.devs.get(0).devId);
		// a name that only begins the stored account's logs in with its own credentials
		assertEquals(304, await(new LoginRespParser(), (cb, p) -> GosApi.login("han", "wrong", "tok", cb, p, 2)).getErrorCode());
	}
}
