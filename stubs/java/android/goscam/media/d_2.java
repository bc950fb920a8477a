/*
 * Stand-in for a vendor recorder library's recorder listener (not the vendor's code), written from
 * IntercomFileWriter, which implements it; a_2.a(d_2) sets it on a recorder.
 */
package android.goscam.media;

public interface d_2 {
	void onAudioRecorderStart();

	void onAudioRecorderFrame(byte[] dataBuffers, b_2 videoSource);

	void onAudioRecorderStop();
}
