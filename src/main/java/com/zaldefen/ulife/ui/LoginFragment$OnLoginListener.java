package com.zaldefen.ulife.ui;

import com.zaldefen.ulife.data.AccountInfo;

public interface LoginFragment$OnLoginListener {

	  public void onLoginClicked(
			  	AccountInfo account
			  );
}
