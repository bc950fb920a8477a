package com.zaldefen.ulife.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Closes the player, renames its title or updates the temperature-alarm flag, depending on the
 * broadcast action.
 */
class PlayerActivity$1 extends BroadcastReceiver {
    final PlayerActivity activity;

    PlayerActivity$1(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public void onReceive(Context context, Intent intent) {
        // Both the unbind action and the close-player action end this activity.
        if ("com.zaldefen.idvr.ACTION.dev_unbinded".equals(intent.getAction()) || "com.zaldefen.player.ACTION.close_player".equals(intent.getAction())) {
            this.activity.finish();
        } else if ("com.zaldefen.idvr.ACTION.dev_rename".equals(intent.getAction())) {
            try {
                String stringExtra = intent.getStringExtra("new_name");
                this.activity.txtTitle.setText(stringExtra);
                // The new name is also stored in the launching intent, so later getIntent() reads
                // see it.
                this.activity.getIntent().putExtra("name", stringExtra);
            } catch (Exception e) {
            }
        } else if ("com.zaldefen.player.ACTION.ctrl_temperature_alarm".equals(intent.getAction())) {
            // If the extra is missing, the alarm counts as on.
            boolean booleanExtra = intent.getBooleanExtra("temperature_alarm", true);
            SharedPreferences.Editor edit = this.activity.getSharedPreferences("temperature_alarm", 0).edit();
            // The value is written only when it changes, and the preference key is the device ID.
            if (booleanExtra != this.activity.mTemperatureAlarmOn) {
                this.activity.mTemperatureAlarmOn = booleanExtra;
                edit.putBoolean(this.activity.deviceID, this.activity.mTemperatureAlarmOn);
                edit.apply();
                edit.commit();
            }
        }
    }
}
