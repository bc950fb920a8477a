package com.zaldefen.ulife.ui;

class PlayerActivity$18 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$18(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Wraps startAACRecord so it can be posted or scheduled as a task.
     */
    public void run() {
        this.activity.startAACRecord();
    }
}
