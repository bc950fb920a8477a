/*
 * Starts NoticeService on every boot broadcast, and on the reset action only when the
 * notifyservice_started preference is stored as false.
 */
package com.zaldefen.ulife.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.NoticeService;

public class BootCompletedReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        dbg.d("action:" + action);
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            context.startService(new Intent(context, NoticeService.class));
        } else if ("com.zaldefen.ulife.ui.NoticeService.ACTION.RESET".equals(action)) {
            dbg.i("boot completed, start WifiHoldService");
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
            // A missing preference reads as true, so the reset action starts nothing until the
            // flag has been written false.
            if (!sp.getBoolean("notifyservice_started", true)) {
                Intent serviceIntent = new Intent(context, NoticeService.class);
                context.startService(serviceIntent);
            }
        }
    }
}
