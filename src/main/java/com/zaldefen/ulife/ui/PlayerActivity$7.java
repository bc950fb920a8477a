package com.zaldefen.ulife.ui;

class PlayerActivity$7 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$7(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Wraps updateNormalRecordUI so it can be posted as a task.
     */
    public void run() {
        this.activity.updateNormalRecordUI();
    }
}
