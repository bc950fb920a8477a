package com.zaldefen.ulife.ui;

import android.content.DialogInterface;

class PlayerActivity$15 implements DialogInterface.OnDismissListener {
    final PlayerActivity activity;

    PlayerActivity$15(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Any dismissal marks the history load as cancelled, so a late result is not shown.
     */
    public void onDismiss(DialogInterface dialog) {
        this.activity.mLoadingCacel = true;
    }
}
