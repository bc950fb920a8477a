package com.zaldefen.ulife.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LoginFragment$ErrorAlertDialogFragment extends DialogFragment {

	
	public static LoginFragment$ErrorAlertDialogFragment newInstance(int titleResId, String message) {
		LoginFragment$ErrorAlertDialogFragment frag = new LoginFragment$ErrorAlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", titleResId);
		args.putString("message", message);
		
		frag.setArguments(args);
		return frag;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		int title = getArguments().getInt("title");
		String message = getArguments().getString("message");
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setInverseBackgroundForced(true)
				.setPositiveButton(2131427399, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
	}

}
