package com.zaldefen.ulife.ui;

import android.view.View;
import android.widget.Toast;

import com.zaldefen.ulife.data.AccountInfo;

/**
 *Click to generate new accountInfo and notify MainActivity 
 */
class RegisterFragment$1 implements View.OnClickListener{
	final RegisterFragment fragment;

	RegisterFragment$1(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		
		String verifyRet = fragment.verifyInput();
		if (verifyRet == null) {
			
			AccountInfo accountInfo = new AccountInfo(fragment.username,fragment.password);
			accountInfo.setEmail(fragment.usermail);
			fragment.mActivity.onRegisterClicked(accountInfo);
		} 
		else { 
			Toast.makeText(fragment.mActivity, verifyRet, Toast.LENGTH_SHORT).show();
		}
		
	
	}
}
