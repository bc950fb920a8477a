package com.zaldefen.ulife.ui;

import android.goscam.media.b_2;
import android.goscam.media.d_2;

class PlayerActivity$8 implements d_2 {
    final PlayerActivity activity;

    PlayerActivity$8(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public void onAudioRecorderStart() {
    }

    /**
     * Sends recorded frames only while intercom is enabled and a streamer exists. The start and
     * stop callbacks do nothing.
     */
    public void onAudioRecorderFrame(byte[] dataBuffers, b_2 videoSource) {
        if (this.activity.enableIntercom && this.activity.mediaStreamer != null) {
            this.activity.mediaStreamer.sendAudioData(dataBuffers);
        }
    }

    public void onAudioRecorderStop() {
    }
}
