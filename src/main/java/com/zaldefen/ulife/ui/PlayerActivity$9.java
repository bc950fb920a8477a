package com.zaldefen.ulife.ui;

class PlayerActivity$9 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$9(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Wraps updateTemperature so it can be posted or scheduled as a task.
     */
    public void run() {
        this.activity.updateTemperature();
    }
}
