package com.zaldefen.ulife.ui;

import com.zaldefen.sdk.debug.dbg;

class PlayerActivity$11$1 implements Runnable {
    final PlayerActivity$11 outer;

    PlayerActivity$11$1(PlayerActivity$11 playerActivity_11) {
        this.outer = playerActivity_11;
    }

    /**
     * The loading dialog is dismissed first, so it closes even when the load was cancelled.
     */
    public void run() {
        if (this.outer.activity.mLoadingDlg != null) {
            this.outer.activity.mLoadingDlg.dismiss();
        }
        // A dismiss or a loader timeout sets mLoadingCacel, and then the loaded data is not shown.
        if (this.outer.activity.mLoadingCacel) {
            dbg.i("用户取消加载历史温度...");
            return;
        }
        this.outer.activity.mHistoryTempDlg.updateDataSet(this.outer.activity.mDataSet, this.outer.activity.mRange);
        this.outer.activity.mHistoryTempDlg.show();
        this.outer.activity.mHistoryShown = true;
    }
}
