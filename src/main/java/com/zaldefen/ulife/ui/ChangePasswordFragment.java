/*
 * Shows a change-password form and validates the new password and its confirmation when Save is
 * tapped. If they pass, it hands the old and new passwords to MainActivity.onChangePwdClicked; if
 * not, it shows the collected error messages in a toast. verifyInput stores the trimmed inputs in
 * fields that the click handler reads right after, so it must run before they are used.
 */
package com.zaldefen.ulife.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldefen.ulife.R;

public class ChangePasswordFragment extends Fragment {
	private static final String TAG = "ChangePasswordFragment";
	/**
	 * Static and set in onAttach; if the host is not a MainActivity the cast fails and the field
	 * keeps its earlier value.
	 */
	static MainActivity mActivity;
	private EditText editOldPassword;
	private EditText editNewPassword;
	private EditText editConfirmPassword;
	private String passwordAgain;
	
	final private int MIN_PASSWORD_LENGTH = 6;
	final private int MAX_PASSWORD_LENGTH = 20;
	String oldPassword;
	String password;
	
	/**
	 * Returns null when both new entries are 6 to 20 characters after trimming and match,
	 * otherwise one line per failed rule; the old password is not checked. For example, "abc" and
	 * "abcd" fail both rules and yield two lines.
	 */
	final String verifyInput(){
		StringBuffer errorMsbuffer=new StringBuffer();
		Boolean checkPass = true;
		oldPassword = editOldPassword.getText().toString().trim();
		password = editNewPassword.getText().toString().trim();
		passwordAgain = editConfirmPassword.getText().toString().trim();
		//密码的长度
		Boolean isPasswordLengthLegal = 
				password.length() >= MIN_PASSWORD_LENGTH
				&& password.length() <= MAX_PASSWORD_LENGTH;
		//密码的验证码的长度
		Boolean isPasswordAgainLengthLegal = 
				passwordAgain.length() >= MIN_PASSWORD_LENGTH
				&& passwordAgain.length() <= MAX_PASSWORD_LENGTH;
		//检测两次登入的密码是否一致
		Boolean isconfirmSame = password.equals(passwordAgain);
		if(!isPasswordLengthLegal || !isPasswordAgainLengthLegal)
		{
			errorMsbuffer.append(getString(R.string.lengthmust)).append("\n");
		}
		if (!isconfirmSame) 
		{
			errorMsbuffer.append(getString(R.string.pwd_no_same)).append("\n");
		}
		if (!isPasswordLengthLegal || !isPasswordAgainLengthLegal || !isconfirmSame) {
			checkPass = false;
		}
		return checkPass?null:	errorMsbuffer.toString();
	}
	
    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach()");
        super.onAttach(activity);
        try {
        	mActivity = (MainActivity) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
    }
	public void onClick_Event(View v){
		Log.d(TAG, "view:" + v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		// Inflated without a parent; the returned view is attached by the fragment framework.
		View view = inflater.inflate(R.layout.pnl_changepassword, null);
		editOldPassword = (EditText) view.findViewById(R.id.edit_password_old);
		editNewPassword = (EditText) view.findViewById(R.id.edit_password_new);
		editConfirmPassword = (EditText) view.findViewById(R.id.edit_confirm_password);
		
		Button saveButton = (Button)view.findViewById(R.id.save_button);
		
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 String errorMs = verifyInput();
				 if (errorMs==null) {
					 // oldPassword and password were just filled by verifyInput.
					 mActivity.onChangePwdClicked(oldPassword, password);
				} else {
					Toast.makeText(mActivity,errorMs, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
    @Override
    public void onStop() { 
		super.onStop();
	}

}
