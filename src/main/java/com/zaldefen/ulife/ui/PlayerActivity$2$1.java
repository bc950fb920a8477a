package com.zaldefen.ulife.ui;

class PlayerActivity$2$1 implements Runnable {
    final PlayerActivity$2 outer;
    private final int bytes;

    PlayerActivity$2$1(PlayerActivity$2 playerActivity$2, int i) {
        this.outer = playerActivity$2;
        this.bytes = i;
    }

    /**
     * Reports the outgoing byte count; true marks the outbound direction.
     */
    public void run() {
        this.outer.activity.updateBytesValues(true, this.bytes);
    }
}
