package com.zaldefen.ulife.ui;

import android.media.AudioTrack;

import com.spoledge.aacdecoder.PlayerCallback;

/**
 * Only interruptions are handled; all other player events are ignored.
 */
class PlayerActivity$4$1 implements PlayerCallback {
    final PlayerActivity$4 outer;

    PlayerActivity$4$1(PlayerActivity$4 playerActivity$4) {
        this.outer = playerActivity$4;
    }

    public void playerStarted() {
    }

    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
    }

    public void playerStopped(int perf) {
    }

    public void playerException(Throwable t) {
    }

    public void playerMetadata(String key, String value) {
    }

    public void playerAudioTrackCreated(AudioTrack audioTrack) {
    }

    /**
     * Audio is restarted only while the activity is resumed. Locking on the activity serialises
     * this with other code synchronised on it.
     */
    public void playerInterrupted() {
        synchronized (this.outer.activity) {
            if (this.outer.activity.mResumed) {
                this.outer.activity.stopAudio(false);
                this.outer.activity.startAudio();
            }
        }
    }
}
