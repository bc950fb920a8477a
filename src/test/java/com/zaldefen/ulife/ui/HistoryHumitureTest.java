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
import com.zaldefen.ulife.data.HumitureRange;
import com.zaldefen.ulife.data.UnZip;

import java.io.File;
import java.io.FileInputStream;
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
		UnZip.doUncompressFile(gz.getAbsolutePath());

		ByteBuffer in = ByteBuffer.wrap(new FileInputStream(new File(gz.getParent(), "humitrue")).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		in.getInt();
		ArrayList<HumitureData> data = new ArrayList<HumitureData>();
		HumitureRange range = new HumitureRange();
		for (int n = in.getInt(); n > 0; n--) {
			HumitureData rec = new HumitureData();
			long ts = in.getInt();
			range.checkTime(ts);
			rec.temperature = in.getFloat();
			rec.humidity = in.getFloat() / 100f;
			rec.updateWBGT();
			range.checkWbgt(rec.wbgt);
			rec.updateTime(ts);
			data.add(rec);
		}
		range.updateTime();
		assertEquals(0.455f, data.get(0).humidity, 0.0001f);
		assertTrue(data.get(0).wbgt < data.get(2).wbgt);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HistoryHumitrueDlg dlg = new HistoryHumitrueDlg(activity);
		dlg.updateDataSet(data, range);
		dlg.show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView list = AACListenTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		String[] temps = { "9.0℃", "29.3℃", "22.0℃", "17.5℃" };	// newest first
		int[] colors = { 0xff007cc3, 0xffda251d, 0xff7dc147, 0xff62bef0 };
		for (int i = 0; i < temps.length; i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.txt_history_temp);
			assertEquals(temps[i], t.getText().toString());
			assertEquals(colors[i], t.getCurrentTextColor());
		}
	}
}
