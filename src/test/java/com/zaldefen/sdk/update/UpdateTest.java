/*
 * Drives the update flow from check to install under Robolectric: the app reports version 1.0.0
 * and the server offers 9.9.9. Nothing starts by itself, so each step pulls the next started
 * intent and builds it, idling the main looper between steps. A successful run ends in an install
 * intent. A failed download ends in a toast, and a failed check ends in a toast plus a failure
 * broadcast whose error code the tests compare.
 */
package com.zaldefen.sdk.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zaldefen.ulife.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.UpdateFiles;

@RunWith(RobolectricTestRunner.class)
@Config(application = A_demo.class)
public class UpdateTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		// Set before init so the update client's requests go to the local host.
		System.setProperty(standin.Cloud.HOST_PROPERTY, "127.0.0.1");
		app = RuntimeEnvironment.getApplication();
		// This is the installed version that the check compares with the server's; a test that
		// needs another value overwrites it before checking.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
		// UpdateFiles keeps these in static fields, so they are reset every test: 9.9.9 is newer
		// than 1.0.0, md5 starts null so only wrongMd5ReportsFailure sets one, and the apk is
		// served.
		UpdateFiles.version = "9.9.9";
		UpdateFiles.md5 = null;
		UpdateFiles.apkOnServer = true;
		ApkUpdater.mApp = null; // statics outlive the test's application
		// Cleared along with mApp so init starts with no config left by an earlier test.
		ApkUpdater.setConfig(null);
		ApkUpdater.init(app, UpdateFiles.start());
	}

	/**
	 * Makes up to 200 passes of idling the main looper and then sleeping 25 ms, about five
	 * seconds, before failing. A result counts only when it is non-null and not Boolean.FALSE, so
	 * the same helper can wait for an object or a condition.
	 */
	static <T> T await(Supplier<T> s) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = s.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the service command the app has just asked for. */
	void runService() {
		// Each call must follow a step that asked for the service, since it takes the next queued
		// service intent and runs one command on a fresh UpdateService.
		Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Checks with the progress dialog, accepts the new version and returns what the download started. */
	Intent checkAndDownload() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ApkUpdater.checkVersion(a, R.string.au_version_check, R.string.au_checking);
		// Kept before the service runs so the test can check afterwards that this progress dialog
		// was dismissed.
		Object progress = ShadowDialog.getLatestDialog();
		runService();
		// getNextStartedActivity removes the intent it returns, so the later wait sees only what
		// the download starts.
		Intent result = await(() -> shadowOf(app).getNextStartedActivity());
		assertFalse(((android.app.Dialog) progress).isShowing());
		assertEquals(VersionCheckResultActivity.class.getName(), result.getComponent().getClassName());
		Robolectric.buildActivity(VersionCheckResultActivity.class, result).setup();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dlg).getMessage().toString().contains("9.9.9"));
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "OK": download
		// Lets the click's handler run so it asks for the download service before runService picks
		// up that intent.
		shadowOf(Looper.getMainLooper()).idle();
		runService();
		// Waits on either outcome, an install activity on success or a toast on failure. peek
		// leaves the intent queued for the return, which yields null when only a toast appeared.
		await(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
		Intent install = checkAndDownload();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("ulife-9.9.9.apk", apk.getName());
		// The saved file must match the served apk byte for byte, compared through their md5
		// digests.
		assertEquals(UpdateFiles.md5(UpdateFiles.apk), UpdateFiles.md5(Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void wrongMd5ReportsFailure() throws Exception {
		// The download is checked against this value, and the test expects the check to reject the
		// file with no install started.
		UpdateFiles.md5 = "00000000000000000000000000000000";
		assertNull(checkAndDownload());
		assertEquals(app.getString(R.string.au_download_file_invalid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadReportsFailure() throws Exception {
		UpdateFiles.apkOnServer = false;
		assertNull(checkAndDownload());
		assertEquals(app.getString(R.string.au_download_failed), ShadowToast.getTextOfLatestToast());
		// Idles again after the task has ended, so a second failure toast would raise the count.
		Thread.sleep(300); // the download task's end: the failure is told once
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** Checks against the given released version; returns the error code the check broadcast. */
	byte checkFails(String released) throws Exception {
		// The installed version stays 1.0.0 unless the test changed it first.
		UpdateFiles.version = released;
		ApkUpdater.checkVersion(Robolectric.buildActivity(Activity.class).setup().get(), R.string.au_version_check, R.string.au_checking);
		runService();
		assertEquals(app.getString(R.string.au_no_valid_version), await(ShadowToast::getTextOfLatestToast));
		// The first broadcast since setup must be the check's failure, which carries the error
		// code.
		Intent failed = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(UpdateService.ACTION_CHK_VERSION_FAILED, failed.getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Falls back to 0 when the extra is missing.
		return failed.getByteExtra(UpdateService.EXTRA_ERR_CODE, (byte) 0);
	}

	@Test
	public void equalVersionReportsNone() throws Exception {
		// The check fails with ERR_CURRENT_NEWEST because 1.0.0 on both sides is not newer.
		assertEquals(VersionInfo.ERR_CURRENT_NEWEST, checkFails("1.0.0"));
	}

	@Test
	public void shortLocalVersionReportsInvalid() throws Exception {
		// A two-part local version, 1.0 against 1.0.1, is expected to fail as ERR_INVALID_VER
		// rather than compare as older.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		assertEquals(VersionInfo.ERR_INVALID_VER, checkFails("1.0.1"));
	}
}
