package com.zaldefen.ulife.ui;

import com.spoledge.aacdecoder.AACPlayer;

class PlayerActivity$4 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$4(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public void run() {
        // The player is created before the audio stream is opened.
        this.activity.multiPlayer = new AACPlayer(new PlayerActivity$4$1(this), 92, 384);
        try {
            this.activity.mediaStreamer.createAudioStream();
            // play reads from mediaStreamer. Failures while opening or playing are only logged.
            this.activity.multiPlayer.play(this.activity.mediaStreamer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
