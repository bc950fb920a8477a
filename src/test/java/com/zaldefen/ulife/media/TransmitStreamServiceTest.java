package com.zaldefen.ulife.media;

import static org.junit.Assert.*;

import com.zaldefen.ulife.media.MediaStreamer.VideoFrame;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Camera;

/** The player's connection (TransmitStreamService) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransmitStreamServiceTest {
	static Camera camera;
	TransmitStreamService svc;
	final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	@BeforeClass
	public static void startCamera() throws Exception {
		camera = Camera.start(Camera.PORT, null);
	}

	/** Connects as PlayerActivity.initPlayer does: admin/admin, stream from the prefs, video on connect. */
	TransmitStreamService open(String password, int stream) throws InterruptedException {
		Map<String, String> p = new HashMap<String, String>();
		p.put("UserName", "admin");
		p.put("Password", password);
		p.put("Id", "cam1");
		svc = (TransmitStreamService) TransmitStreamFactory.create("ssp://127.0.0.1", p);
		svc.setVideoStream(stream);
		svc.setRequestVideo(true);
		CountDownLatch connected = new CountDownLatch(1);
		svc.setConnectListener(() -> {
			svc.requireVideo(true);
			connected.countDown();
		});
		svc.setTransmitEnventListener(events::add);
		assertTrue(svc.open());
		svc.setMediaDataListener(events::add); // after open, which clears it
		assertTrue(connected.await(20, TimeUnit.SECONDS));
		return svc;
	}

	@After
	public void close() {
		svc.close();
	}

	VideoFrame frame() throws Exception {
		return Executors.newSingleThreadExecutor().submit(() -> svc.getOneIFrame(null)).get(20, TimeUnit.SECONDS);
	}

	/** Decodes the frame and compares it with the picture the camera encoded for its timestamp. */
	static void assertPattern(VideoDecoder d, VideoFrame f, boolean hd) {
		assertEquals(0, d.send(f.getFrameData(), (int) f.getTimeStamp(), null) & VideoDecoder.RENDER_FAILED);
		byte[] rgb = d.getLastVideoFrame(f.getWidth(), f.getHeight());
		int n = (int) (f.getTimeStamp() * Camera.FPS / 1000), diff = 0, count = 0;
		for (int y = 4; y < f.getHeight(); y += 8)
			for (int x = 4; x < f.getWidth(); x += 8, count++) {
				int c = Camera.rgb(hd, n, x, y), i = (y * f.getWidth() + x) * 3;
				diff += Math.abs((rgb[i] & 0xff) - (c >> 16)) + Math.abs((rgb[i + 1] & 0xff) - (c >> 8 & 0xff))
						+ Math.abs((rgb[i + 2] & 0xff) - (c & 0xff));
			}
		assertTrue("mean difference " + diff / count, diff / count < 30);
	}

	@Test
	public void liveVideoDecodesToThePatternAndSwitchesHdSd() throws Exception {
		open("admin", 1);
		VideoDecoder d = VideoDecoderFactory.createDecoder();
		d.initDecoder();
		VideoFrame f = frame();
		assertTrue(f.isKeyFrame());
		assertEquals(320, f.getWidth());
		assertPattern(d, f, false);
		assertPattern(d, frame(), false); // a P frame after it

		svc.setVideoStream(0);
		svc.requireVideo(true);
		while ((f = frame()).getWidth() != 640)
			d.send(f.getFrameData(), 0, null);
		assertPattern(d, f, true);
	}

	@Test
	public void ptzCommandsReachTheCamera() throws Exception {
		open("admin", 1);
		camera.ptz.clear();
		svc.turnLeft();
		svc.zoomIn();
		for (int i = 0; i < 100 && camera.ptz.size() < 2; i++)
			Thread.sleep(50);
		assertTrue(camera.ptz.contains("PTZ_TURN_TO_LEFT"));
		assertTrue(camera.ptz.contains("PTZ_TURN_TO_ENLARGE"));
	}
}
