package com.zaldefen.ulife.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.spoledge.aacdecoder.AACListenTest;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.HumitureData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The history the camera sends (HisData, gzip, saved as humitrue/<id>/humitrue.gz) unzipped, read and listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryHumitureTest {
	@Test
	public void unzipsHistoryAndListsItNewestFirst() throws Exception {
		float[][] recs = { { 1700000000, 17.5f, 45.5f }, { 1700003600, 22f, 50 }, { 1700007200, 29.25f, 60 }, { 1700010800, 9f, 30 } };	// humidity in %
		ByteBuffer b = ByteBuffer.allocate(8 + 12 * recs.length).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(recs.length);
		for (float[] r : recs) b.putInt((int) r[0]).putFloat(r[1]).putFloat(r[2]);
		File gz = new File(Files.createTempDirectory("humitrue").toFile(), "332710001/humitrue.gz");
		gz.getParentFile().mkdirs();
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			out.write(b.array());
		}
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).get();
		assertTrue(player.getHumitrueData(gz.getAbsolutePath()));	// UnZip, then the records
		ArrayList<HumitureData> data = player.mDataSet;
		assertEquals(3, data.size());	// only those outside 19..28 ℃
		assertEquals(0.455f, data.get(0).humidity, 0.0001f);
		assertTrue(data.get(0).wbgt < data.get(1).wbgt);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HistoryHumitrueDlg dlg = new HistoryHumitrueDlg(activity);
		dlg.updateDataSet(data, player.mRange);
		dlg.show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView list = AACListenTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		String[] temps = { "9.0℃", "29.3℃", "17.5℃" };	// newest first
		int[] colors = { 0xff007cc3, 0xffda251d, 0xff62bef0 };
		for (int i = 0; i < temps.length; i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.txt_history_temp);
			assertEquals(temps[i], t.getText().toString());
			assertEquals(colors[i], t.getCurrentTextColor());
		}
	}
}
