package com.zaldefen.ulife.media;

import static org.junit.Assert.*;

import com.zaldefen.ulife.media.MediaStreamer.VideoFrame;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Camera;

/** The player's recording: the camera's VIDEO packets, as SSPPackage reads them, into an MP4. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H264toMP4Test {

	static void send(Socket s, SSPPackage p) throws Exception {
		ByteBuffer b = p.getByteBuffer();
		s.getOutputStream().write(b.array(), 0, b.limit());
	}

	static SSPPackage receive(DataInputStream in) throws Exception {
		byte[] head = new byte[SSPPackage.HEAD_SIZE];
		in.readFully(head);
		byte[] all = new byte[head.length + SSPPackage.getContentLength(head)];
		System.arraycopy(head, 0, all, 0, head.length);
		in.readFully(all, head.length, all.length - head.length);
		return new SSPPackage(all);
	}

	@Test
	public void recordingHoldsTheFrames() throws Exception {
		Camera.start(Camera.PORT, null);
		File mp4 = File.createTempFile("rec", ".mp4");
		H264toMP4 rec = new H264toMP4(mp4.getPath(), VideoDecoderFactory.createDecoder());
		rec.setFps(Camera.FPS);
		assertEquals(0, rec.startRecording());
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), Camera.PORT)) {
			SSPPackage login = new SSPPackage(2001);
			login.addParam("UserName", "admin");
			login.addParam("Password", "admin");
			login.addParam("DeviceSerial", "cam1");
			send(s, login);
			SSPPackage video = new SSPPackage(8);
			video.enableVideo(true, 1);
			send(s, video);
			DataInputStream in = new DataInputStream(s.getInputStream());
			for (int n = 0; n < 12;) {
				SSPPackage p = receive(in);
				if (p.getSspType() == SSPPackage.SspType.VIDEO) {
					VideoFrame f = new VideoFrame(null, p.getParam("Data"));
					if (n > 0 || f.isKeyFrame())
						n += rec.recordVideo(f.getFrameData()) > 0 ? 1 : 0;
				}
			}
		}
		rec.stopRecording();
		MP4Demuxer dm = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
		assertEquals(12, dm.getVideoTrack().getMeta().getTotalFrames());
		assertEquals(320, dm.getVideoTrack().getMeta().getVideoCodecMeta().getSize().getWidth());
	}
}
