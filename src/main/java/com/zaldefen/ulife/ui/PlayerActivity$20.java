package com.zaldefen.ulife.ui;

import android.content.DialogInterface;

class PlayerActivity$20 implements DialogInterface.OnClickListener {
    final PlayerActivity activity;

    PlayerActivity$20(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Sets recState to STOP, closes the streamer if one exists and stops the thread, then finishes
     * the activity.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.recState = PlayerActivity$RecState.STOP;
        if (this.activity.mediaStreamer != null) {
            this.activity.mediaStreamer.close();
        }
        this.activity.stopThread();
        this.activity.finish();
    }
}
