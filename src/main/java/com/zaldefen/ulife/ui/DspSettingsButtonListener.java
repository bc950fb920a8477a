/*
 * Opens the DSP settings dialog over the player activity when its view is clicked.
 */
package com.zaldefen.ulife.ui;

import android.view.View;

import com.spoledge.aacdecoder.DSPSettingsDialog;

class DspSettingsButtonListener implements View.OnClickListener {
    private DSPSettingsDialog mDspDlg;
    /**
     * The dialog is created with this activity as its context.
     */
    final PlayerActivity activity;

    DspSettingsButtonListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * The DSP settings dialog is built on the first click and reused on every later click.
     */
    public void onClick(View view) {
        if (this.mDspDlg == null) {
            this.mDspDlg = new DSPSettingsDialog(this.activity);
        }
        this.mDspDlg.show();
    }
}
