package com.zaldefen.ulife.ui;

import android.content.DialogInterface;

class PlayerActivity$14 implements DialogInterface.OnClickListener {
    final PlayerActivity activity;

    PlayerActivity$14(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Only closes the dialog; no other state is changed.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
