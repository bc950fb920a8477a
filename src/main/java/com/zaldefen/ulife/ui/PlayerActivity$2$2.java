package com.zaldefen.ulife.ui;

class PlayerActivity$2$2 implements Runnable {
    final PlayerActivity$2 outer;
    private final int bytes;

    PlayerActivity$2$2(PlayerActivity$2 playerActivity$2, int i) {
        this.outer = playerActivity$2;
        this.bytes = i;
    }

    /**
     * Reports the incoming byte count; false marks the inbound direction.
     */
    public void run() {
        this.outer.activity.updateBytesValues(false, this.bytes);
    }
}
