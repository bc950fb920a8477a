/*
 * Runs on its looper's thread and turns the messages DevTimeCfgActivity posts from transmitEvent
 * into calls on that activity.
 */
package com.zaldefen.ulife.ui;

import android.os.Handler;
import android.os.Message;

import com.zaldefen.ulife.media.SSPPackage;

class TransmitHandler extends Handler {
    /**
     * These codes must equal the activity's own MSG_TRANSMIT_* values.
     */
    private static final int MSG_TRANSMIT_DONE = 3;
    private static final int MSG_TRANSMIT_TIMEOUT = 4;
    final DevTimeCfgActivity activity;

    TransmitHandler(DevTimeCfgActivity act) {
        this.activity = act;
    }

    @Override
    public void handleMessage(Message msg) {
        SSPPackage pack;
        // DONE stores the package on the activity before calling transmitEventACK. TIMEOUT calls
        // transmitEventTimeOut, and any other code is ignored.
        switch (msg.what) {
            case MSG_TRANSMIT_DONE:
                System.out.println("nret ---->handler");
                pack = (SSPPackage) msg.obj;
                this.activity.switchStatePackage = pack;
                this.activity.transmitEventACK(pack);
                break;
            case MSG_TRANSMIT_TIMEOUT:
                pack = (SSPPackage) msg.obj;
                this.activity.transmitEventTimeOut(pack);
                break;
        }
    }
}
