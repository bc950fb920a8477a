package com.zaldefen.ulife.ui;

import android.content.DialogInterface;

import com.zaldefen.sdk.debug.dbg;

class PlayerActivity$13 implements DialogInterface.OnClickListener {
    final PlayerActivity activity;

    PlayerActivity$13(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.userId = this.activity.mEdUserName.getText().toString();
        // Sharing with the signed-in account's own username is refused with a toast.
        if (this.activity.appData.getAccountInfo() == null || !this.activity.appData.getAccountInfo().getUsername().equals(this.activity.userId)) {
            // An empty name shows a toast and leaves the dialog open, so the user can retry.
            if (this.activity.userId.isEmpty()) {
                this.activity.toast(2131427926);
            } else {
                // Spinner positions start at 0, so option values start at 1. For example, position
                // 2 sends opt=3.
                this.activity.mShareOpt = this.activity.mSpinner.getSelectedItemPosition() + 1;
                dbg.e("intent to share dev: " + this.activity.deviceID + " for " + this.activity.userId + ", opt=" + this.activity.mShareOpt);
                this.activity.appData.getGVAPService().shareDevices(this.activity.deviceID, this.activity.userId, this.activity.mShareOpt);
                dialog.dismiss();
            }
        } else {
            this.activity.toast(2131427925);
            dialog.dismiss();
        }
    }
}
