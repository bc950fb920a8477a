/*
 * Shows a dialog describing the newer version carried in the start intent and lets the user accept
 * or decline it. Accepting starts UpdateService again with the download command and the same
 * VersionInfo. Declining, by button or by cancelling the dialog, broadcasts ACTION_CHK_DISCARD. In
 * every case the activity finishes with the configured transition animations.
 */
package com.zaldefen.sdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class VersionCheckResultActivity extends Activity
{

	private void createNewVersionDialog(final VersionInfo ver) {
		// The message reads, line by line: the found text, the server version after its label, the
		// local version after its label, the description label with the description on the next
		// line, and finally the confirm prompt. Lines are joined with CRLF.
		String text = getString(ApkUpdater.getConfig().txtNewVersionFound())+"\r\n";
		text += String.format("%s%s\r\n", getString(ApkUpdater.getConfig().txtVersionName()), ver.appVersion);
		text += String.format("%s%s\r\n", getString(ApkUpdater.getConfig().txtLocalVersionName()), ApkUpdater.getVersionName());
		text += String.format("%s\r\n%s\r\n", getString(ApkUpdater.getConfig().txtNewVersionDescription()), ver.desc);
		text += String.format("%s", getString(ApkUpdater.getConfig().txtDownloadConfirm()));
		
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(ApkUpdater.getConfig().txtVersionCheck())
			.setMessage(text)
			.setNegativeButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(VersionCheckResultActivity.this, UpdateService.class);
					intent.putExtra(UpdateService.EXTRA_CMD, UpdateService.CMD_DOWNLOAD_APK);
					intent.putExtra(UpdateService.EXTRA_VERSION_INFO, ver);
					startService(intent);
					dialog.dismiss();
					finish();
					overridePendingTransition(
							ApkUpdater.getConfig().animActivityIn(), 
							ApkUpdater.getConfig().animActivityOut());
				}
			})
			.setPositiveButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendBroadcast(new Intent(UpdateService.ACTION_CHK_DISCARD));
					dialog.dismiss();
					finish();
					overridePendingTransition(
							ApkUpdater.getConfig().animActivityIn(), 
							ApkUpdater.getConfig().animActivityOut());
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					sendBroadcast(new Intent(UpdateService.ACTION_CHK_DISCARD));
					dialog.dismiss();
					finish();
					overridePendingTransition(
							ApkUpdater.getConfig().animActivityIn(), 
							ApkUpdater.getConfig().animActivityOut());
				}
			})
			.create();
		dialog.show();
	}
	
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // requestWindowFeature has to run before setContentView.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(ApkUpdater.getConfig().layoutVerChkResult());
      VersionInfo verInfo = getIntent().getParcelableExtra(UpdateService.EXTRA_VERSION_INFO);
      createNewVersionDialog(verInfo);
   }
}
