/*
 * Stand-in for the AAC player library the app was built with (not that library's code; its native
 * decoder can't be had), written from PlayerActivity's listen path. addFrame takes the camera's
 * audio as an ADTS AAC byte stream in chunks of any size, cuts it at the ADTS headers, decodes each
 * frame with jcodec's AAC decoder and writes the 16-bit PCM to an AudioTrack, made at the stream's
 * own sample rate and channel count when the first frame is decoded.
 */
package com.spoledge.aacdecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.model.AudioBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

public class AACPlayer {
	/** The player the DSP calls of Decoder reach: the last one initialised and not stopped. */
	static volatile AACPlayer current;
	private byte[] buf = new byte[4096];
	private int size;
	private AACDecoder decoder;
	private AudioTrack track;
	private boolean playing;
	private volatile boolean stopped;
	private float left = 1f, right = 1f;
	int sampleRate;

	/** The rate played is the one the ADTS headers carry, so the caller's rate is not used. */
	public boolean init(int sampleRate) {
		current = this;
		return true;
	}

	public synchronized void play() {
		playing = true;
		if (track != null) track.play();
	}

	public synchronized void stop() {
		playing = false;
		stopped = true;
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
		if (current == this) current = null;
	}

	public synchronized void setStereoVolume(float left, float right) {
		this.left = left;
		this.right = right;
		if (track != null) track.setStereoVolume(left, right);
	}

	/** Appends len bytes of the ADTS stream and plays every whole frame now buffered; a stopped player drops them. */
	public synchronized void addFrame(byte[] data, int off, int len) {
		if (stopped) return;
		if (size + len > buf.length) buf = Arrays.copyOf(buf, (size + len) * 2);
		System.arraycopy(data, off, buf, size, len);
		size += len;
		int p = 0;
		while (size - p >= 7) {
			int n = ((buf[p + 3] & 3) << 11) | ((buf[p + 4] & 0xff) << 3) | ((buf[p + 5] & 0xff) >> 5);
			if ((buf[p] & 0xff) != 0xff || (buf[p + 1] & 0xf0) != 0xf0 || n < 7) {
				p++;	// not at a header: look for the next one
				continue;
			}
			if (size - p < n) break;
			decode(ByteBuffer.wrap(buf, p, n).slice());
			p += n;
		}
		System.arraycopy(buf, p, buf, 0, size - p);
		size -= p;
	}

	private void decode(ByteBuffer frame) {
		try {
			if (decoder == null) decoder = new AACDecoder(frame.duplicate());
			AudioBuffer pcm = decoder.decodeFrame(frame, null);
			byte[] out = new byte[pcm.getData().remaining()];
			pcm.getData().get(out);
			if (Decoder.settings.agc == 1) agc(out);
			if (track == null) {
				sampleRate = pcm.getFormat().getSampleRate();
				int ch = pcm.getFormat().getChannels() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
				int min = AudioTrack.getMinBufferSize(sampleRate, ch, AudioFormat.ENCODING_PCM_16BIT);
				track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, ch, AudioFormat.ENCODING_PCM_16BIT,
						Math.max(min, out.length * 4), AudioTrack.MODE_STREAM);
				track.setStereoVolume(left, right);
				if (playing) track.play();
			}
			track.write(out, 0, out.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Scales a frame so its peak reaches AGC_LEVEL dB below full scale, at most 8 times louder. */
	private static void agc(byte[] pcm) {
		ShortBuffer s = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		int peak = 1;
		for (int i = 0; i < s.limit(); i++) peak = Math.max(peak, Math.abs(s.get(i)));
		double g = Math.min(8, 32767 * Math.pow(10, -Decoder.settings.agcLevel / 20) / peak);
		for (int i = 0; i < s.limit(); i++) s.put(i, (short) Math.max(-32768, Math.min(32767, s.get(i) * g)));
	}
}
