package com.zaldefen.ulife.ui;

import android.view.View;

class PlayerActivity$19 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$19(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Hides the intercom popup and restores the intercom button's background.
     */
    public void run() {
        this.activity.rcChat_popup.setVisibility(View.GONE);
        this.activity.btnInterCom.setBackgroundResource(2130837766);
    }
}
