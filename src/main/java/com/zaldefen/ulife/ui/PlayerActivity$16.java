package com.zaldefen.ulife.ui;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.widget.SweetAlertDialog.OnLoaderTimeoutListener;

class PlayerActivity$16 implements OnLoaderTimeoutListener {
    final PlayerActivity activity;

    PlayerActivity$16(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * The timeout is treated as a cancel. The failure toast appears only if the history was never
     * displayed.
     */
    public void onLoaderTimeout() {
        this.activity.mLoadingCacel = true;
        dbg.e("温度列表加载18s还没展示就关闭了.");
        if (!this.activity.mHistoryShown) {
            this.activity.toast(2131427609);
        }
    }
}
