package com.zaldefen.ulife.ui;

class PlayerActivity$6 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$6(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Wraps updateNormalRecordUI so it can be posted as a task.
     */
    public void run() {
        this.activity.updateNormalRecordUI();
    }
}
