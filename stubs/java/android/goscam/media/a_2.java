/*
 * Stand-in for a vendor recorder library's microphone recorder (not the vendor's code), written
 * from PlayerActivity's talk-back path. a() starts a thread that records the microphone through
 * AudioRecord (mono, 16 bit, at the given rate) in frames of 1024 samples, passes each through the
 * AACEncoder stand-in (which keeps it as PCM) and hands it to the observer and to the d_2 listener;
 * b() stops it. a() may start it again after b(). An AudioRecord that can't start or read calls
 * the observer's onException().
 */
package android.goscam.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class a_2 implements b_2, Runnable {
	public interface RawAudioFrameObserver {
		void onRawAudioFrame(AudioFrame frame);

		void onException();
	}

	public static class AudioFrame {
		public byte[] d;
		public int datalen;
	}

	private final AACEncoder encoder;
	private final int sampleRate;
	private final RawAudioFrameObserver observer;
	private volatile d_2 listener;
	private volatile Thread thread;

	/** bitRate is the AAC rate the vendor encoder would use; the PCM stand-in has no use for it. */
	public a_2(AACEncoder encoder, int sampleRate, int bitRate, RawAudioFrameObserver observer) {
		this.encoder = encoder;
		this.sampleRate = sampleRate;
		this.observer = observer;
	}

	/** Sets the listener told of start, each frame and stop. */
	public void a(d_2 listener) {
		this.listener = listener;
	}

	public synchronized void a() {
		if (thread == null) {
			thread = new Thread(this, "a_2");
			thread.start();
		}
	}

	public void b() {
		Thread t;
		synchronized (this) {
			t = thread;
			thread = null;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void run() {
		final byte[] pcm = new byte[2048];
		AudioRecord rec = null;
		d_2 l = null;
		try {
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(pcm.length * 2, AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
			rec.startRecording();
			if ((l = listener) != null) l.onAudioRecorderStart();
			while (thread == Thread.currentThread()) {
				int n = rec.read(pcm, 0, pcm.length);
				if (n < 0) throw new IllegalStateException("AudioRecord.read " + n);
				AudioFrame frame = new AudioFrame();
				frame.d = encoder.encode(pcm, n);
				frame.datalen = n;
				if (observer != null) observer.onRawAudioFrame(frame);
				if (l != null) l.onAudioRecorderFrame(frame.d, this);
			}
		} catch (RuntimeException e) {
			synchronized (this) {
				if (thread == Thread.currentThread()) thread = null;
			}
			if (observer != null) observer.onException();
		} finally {
			if (rec != null) rec.release();
			if (l != null) l.onAudioRecorderStop();
		}
	}
}
