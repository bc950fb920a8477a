/*
 * Asks the user to accept or refuse a device share or transfer for the first device in the app's
 * notify list. onCreate posts a SharedNotifyer to a main-thread Handler, so the dialog is built
 * after onCreate returns. The same object handles both buttons and replies through the GVAP
 * service with the device ID and true or false. Every button or cancel also finishes the activity,
 * and accepting additionally opens MainActivity.
 */
package com.zaldefen.ulife.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.Device;

public class ActivityShowSharingNotice
    extends Activity
{

  AlertDialog mNotifyShareDlg;

  /**
   * Static nested class that reaches the activity only through the explicit reference.
   */
  static class SharedNotifyer
      implements
      DialogInterface.OnClickListener,
      Runnable
  {
    final ActivityShowSharingNotice activity;

    public SharedNotifyer(ActivityShowSharingNotice activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      switch (which)
      {
      case DialogInterface.BUTTON_POSITIVE: {
        AppData app = (AppData) activity.getApplication();
        // The device is read again here rather than kept from run, so the reply goes to whichever
        // device heads the notify list when the button is pressed.
        Device d = app.getNotifyList().getFirstDevice();
        app.getGVAPService().replySharedInfo(d.getID(), true);

        final Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        dialog.dismiss();
        activity.finish();
      }
        break;

      case DialogInterface.BUTTON_NEGATIVE:
        AppData app = (AppData) activity.getApplication();
        app.getGVAPService().replySharedInfo(app.getNotifyList().getFirstDevice().getID(), false);
        dialog.dismiss();
        activity.finish();
        break;
      }
    }

    @Override
    public void run()
    {
      AppData app = (AppData) activity.getApplication();
      Device d = app.getNotifyList().getFirstDevice();
      if (d == null)
      {
        dbg.e("show notify shared failed!!! dev null");
        return;
      }

      // level indexes R.array.share_permissions, so it must lie within that array. A level of 0 means a
      // transfer, and any higher value means a share.
      int level = d.getUlifeInfo().getSharedLevel();
      String sharedLevelString = activity.getResources().getStringArray(R.array.share_permissions)[level];

      final String title;
      final String message;

      if (level == 0)
      {// 转让
        title = String.format(activity.getString(R.string.trans_face),
            d.getUlifeInfo().getSharedFrom());
        message = String.format(activity.getString(R.string.share_confirm),
            activity.getString(R.string.action_transfer), d.getID());
      } else
      {// 共享
        title = String.format(activity.getString(R.string.share_notice),
            d.getUlifeInfo().getSharedFrom());
        message = String.format(activity.getString(R.string.share_confirm),
            activity.getString(R.string.share_did), d.getID());
      }

      // Any earlier dialog is dismissed and dropped first, so the activity references at most one
      // dialog.
      if (activity.mNotifyShareDlg != null)
      {
        if (activity.mNotifyShareDlg.isShowing())
        {
          activity.mNotifyShareDlg.dismiss();
        }
        activity.mNotifyShareDlg = null;
      }
      activity.mNotifyShareDlg = new AlertDialog.Builder(activity).create();
      activity.mNotifyShareDlg.setTitle(title);
      activity.mNotifyShareDlg.setMessage(message);
      activity.mNotifyShareDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
          activity.getString(R.string.no_accept), this);

      // Only shares get an accept button. A transfer (level 0) can only be refused or cancelled.
      if (level > 0)
        activity.mNotifyShareDlg.setButton(DialogInterface.BUTTON_POSITIVE,
            activity.getString(R.string.showit), this);
      // Cancelling, for example with the back key, finishes the activity without sending any
      // reply.
      activity.mNotifyShareDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          activity.finish();
        }
      });
      activity.mNotifyShareDlg.show();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Handler handler = new Handler();
    SharedNotifyer n = new SharedNotifyer(this);
    handler.post(n);
  }

}
