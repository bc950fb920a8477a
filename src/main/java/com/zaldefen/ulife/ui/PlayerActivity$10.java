package com.zaldefen.ulife.ui;

/**
 * Wraps updateTemperature so it can be posted or scheduled as a task.
 */
class PlayerActivity$10 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$10(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public void run() {
        this.activity.updateTemperature();
    }
}
