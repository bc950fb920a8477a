/*
 * Stand-in for the AAC player library's callback (not that library's code), written from the
 * player's PlayerActivity$4$1, which implements it. AACPlayer calls playerStarted, playerStopped,
 * playerException and playerAudioTrackCreated.
 */
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

public interface PlayerCallback {
	void playerStarted();

	void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

	void playerStopped(int perf);

	void playerException(Throwable t);

	void playerMetadata(String key, String value);

	void playerAudioTrackCreated(AudioTrack audioTrack);

	void playerInterrupted();
}
