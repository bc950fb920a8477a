package com.spoledge.aacdecoder;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The listen path: the camera's AAC stream, in the 1024-byte reads of getDataFileFromServer, reaches the AudioTrack as PCM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AACListenTest {
	final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

	@Test
	public void decodesAacStreamAndAppliesDspSettings() throws Exception {
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.write(data, 0, data.length));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new DSPSettingsDialog(activity).show();
		assertEquals("亲, 请先打开音频~", ShadowToast.getTextOfLatestToast());	// no decoder yet

		AACPlayer player = new AACPlayer();
		assertTrue(player.init(8000));
		player.play();
		ShortBuffer s = feed(player);
		int crossings = 0;
		for (int i = 1; i < s.limit(); i++) if ((s.get(i - 1) < 0) != (s.get(i) < 0)) crossings++;
		assertTrue("samples " + s.limit(), s.limit() >= 8000 && s.limit() <= 8000 + 2048);
		assertEquals(880, crossings * 8000 / s.limit(), 40);	// 440 Hz: two sign changes a period
		assertTrue(peak(s) < 8000);

		new DSPSettingsDialog(activity).show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		DSPSettingsDialog.DSPItemHolder rate = (DSPSettingsDialog.DSPItemHolder) list.getAdapter().getView(2, null, list);
		assertEquals("8000.0", rate.editValue.getText().toString());
		((DSPSettingsDialog.DSPItemHolder) list.getAdapter().getView(0, null, list)).swButton.setChecked(true);	// AGC on, 6 dB under full scale
		pcm.reset();
		assertEquals(16422, peak(feed(player)), 300);
		player.stop();
	}

	ShortBuffer feed(AACPlayer player) throws Exception {
		byte[] aac = getClass().getResourceAsStream("/standin/tone8k.aac").readAllBytes();	// 1 s of 440 Hz, 8 kHz mono, made by ffmpeg
		byte[] frame = new byte[1024];
		for (int off = 0; off < aac.length; off += frame.length) {
			int len = Math.min(frame.length, aac.length - off);
			System.arraycopy(aac, off, frame, 0, len);
			player.addFrame(frame, 0, len);
		}
		return ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
	}

	static int peak(ShortBuffer s) {
		int peak = 0;
		for (int i = s.limit() / 4; i < s.limit(); i++) peak = Math.max(peak, Math.abs(s.get(i)));
		return peak;
	}

	public static ListView find(View v) {
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}
}
