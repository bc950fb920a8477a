package com.zaldefen.ulife.ui;

import com.zaldefen.sdk.debug.dbg;

class PlayerActivity$11 implements Runnable {
    final PlayerActivity activity;
    private final String fileName;

    PlayerActivity$11(PlayerActivity playerActivity, String str) {
        this.activity = playerActivity;
        this.fileName = str;
    }

    /**
     * Loads the history for fileName. The dialog is shown through runOnUiThread only if
     * getHumitrueData succeeds.
     */
    public void run() {
        // This is cleared first, so a timeout that fires before display still shows the failure
        // toast.
        this.activity.mHistoryShown = false;
        if (this.activity.getHumitrueData(this.fileName)) {
            this.activity.runOnUiThread(new PlayerActivity$11$1(this));
            return;
        }
        dbg.i("加载历史温度失败...解压或者解析出现问题");
        if (this.activity.mLoadingDlg != null) {
            this.activity.mLoadingDlg.dismiss();
        }
        this.activity.toast(2131427609);
    }
}
