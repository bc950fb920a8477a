package com.zaldefen.ulife.ui;

import com.zaldefen.sdk.debug.dbg;

class PlayerActivity$5 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$5(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public void run() {
        // Fetches frames with argument 1000 until the current slot holds a key frame or
        // forceExitThread is set.
        while (this.activity.frames[this.activity.iFrameIndex] == null || !this.activity.frames[this.activity.iFrameIndex].isKeyFrame()) {
            this.activity.frames[this.activity.iFrameIndex] = this.activity.mediaStreamer.getOneVideoFrame(1000);
            if (this.activity.forceExitThread) {
                break;
            }
        }
        // The frame rate is taken from the key frame. Message 3 is sent only if a frame arrived
        // and no exit was forced.
        if (!(this.activity.forceExitThread || this.activity.frames == null || this.activity.frames[this.activity.iFrameIndex] == null)) {
            dbg.d("get iFrame ");
            this.activity.fps = this.activity.frames[this.activity.iFrameIndex].getFrameRate();
            this.activity.sendEmptyMessage(3);
        }
    }
}
