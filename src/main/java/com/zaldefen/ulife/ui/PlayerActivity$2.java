package com.zaldefen.ulife.ui;

import com.zaldefen.ulife.media.TransmitStreamService.BytesCalculator;

class PlayerActivity$2 implements TransmitStreamService$BytesCalculator {
    final PlayerActivity activity;

    PlayerActivity$2(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Skipped when there is no byte-counter view. The pending 1118482 message is cancelled and
     * resent 1500 ms later, so it fires only after 1.5 s with no input.
     */
    public void onBytesIn(long times, int bytes) {
        if (this.activity.mTxtBytesCalculator != null) {
            this.activity.mHandler.removeMessages(1118482);
            this.activity.mHandler.post(new PlayerActivity$2$2(this, bytes));
            this.activity.mHandler.sendEmptyMessageDelayed(1118482, 1500);
        }
    }

    /**
     * Same as onBytesIn, but uses message 1118481 and the outbound update.
     */
    public void onBytesOut(long times, int bytes) {
        if (this.activity.mTxtBytesCalculator != null) {
            this.activity.mHandler.removeMessages(1118481);
            this.activity.mHandler.post(new PlayerActivity$2$1(this, bytes));
            this.activity.mHandler.sendEmptyMessageDelayed(1118481, 1500);
        }
    }
}
