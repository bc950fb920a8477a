package com.zaldefen.ulife.media;

import static org.junit.Assert.*;

import android.app.Application;
import android.goscam.media.AACEncoder;
import android.goscam.media.a_2;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.ui.PlayerActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** Talk-back as the player records it: a_2 on the microphone, each frame to the observer and into the file PlayerActivity$17 writes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TalkBackRecorderTest {
	@Test
	public void recordsMicrophoneIntoTalkBackFile() throws Exception {
		AtomicInteger mic = new AtomicInteger(), sent = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				for (int i = 0; i < len; i++) b[off + i] = (byte) (mic.getAndIncrement() % 251);
				try { Thread.sleep(5); } catch (InterruptedException e) { }
				return len;
			}
		});
		AppData.workingPath = Files.createTempDirectory("talk") + File.separator;
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).get();
		Constructor<?> fileWriter = Class.forName("com.zaldefen.ulife.ui.PlayerActivity$17").getDeclaredConstructor(PlayerActivity.class);
		fileWriter.setAccessible(true);
		a_2 rec = new a_2(new AACEncoder(), 8000, 32000, new a_2.RawAudioFrameObserver() {
			public void onRawAudioFrame(a_2.AudioFrame frame) { sent.addAndGet(frame.datalen); }
			public void onException() { sent.set(-1 << 30); }
		});
		rec.a((android.goscam.media.d_2) fileWriter.newInstance(player));
		for (int press = 0; press < 2; press++) {	// the same recorder serves the next press
			mic.set(0);
			sent.set(0);
			rec.a();
			Thread.sleep(200);
			rec.b();
			byte[] got = Files.readAllBytes(new File(AppData.workingPath, "android_1600.aac").toPath());
			assertTrue(got.length >= 2048);
			assertEquals(mic.get(), got.length);
			assertEquals(sent.get(), got.length);
			for (int i = 0; i < got.length; i++) assertEquals(i % 251, got[i] & 0xff);
		}
	}
}
