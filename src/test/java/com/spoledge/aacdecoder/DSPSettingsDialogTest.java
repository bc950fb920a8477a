package com.spoledge.aacdecoder;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The DSP dialog: its rows read and write the player's DSP settings through Decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DSPSettingsDialogTest {
	@Test
	public void rowsReadAndWriteTheDspSettings() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new DSPSettingsDialog(activity).show();
		assertEquals("亲, 请先打开音频~", ShadowToast.getTextOfLatestToast());	// no decoder yet

		AACPlayer player = new AACPlayer();
		assertTrue(player.init(8000));
		player.play();
		byte[] aac = getClass().getResourceAsStream("/standin/tone8k.aac").readAllBytes();	// the camera's 8 kHz sound
		player.addFrame(aac, 0, aac.length);
		new DSPSettingsDialog(activity).show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		DSPSettingsDialog.DSPItemHolder rate = (DSPSettingsDialog.DSPItemHolder) list.getAdapter().getView(2, null, list);
		assertEquals("8000.0", rate.editValue.getText().toString());
		((DSPSettingsDialog.DSPItemHolder) list.getAdapter().getView(0, null, list)).swButton.setChecked(true);	// AGC on
		DSP.Configs now = new DSP.Configs();
		Decoder.nativeDspGet(now);
		assertEquals(1, now.agc, 0);
		player.stop();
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
