/*
 * Collects a username, an email and two password entries for a new account, and checks them in
 * verifyInput. On success it builds an AccountInfo and passes it to the host MainActivity's
 * onRegisterClicked; on failure it shows the collected messages in a Toast. verifyInput fills the
 * username, password and usermail fields, which RegisterClickListener then reads, so validation
 * must run before they are used. saveAccount writes the last captured username and password to
 * private SharedPreferences.
 */
package com.zaldefen.ulife.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.AccountInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment for registering a new account.
 */
public class RegisterFragment extends Fragment {

	private EditText usernameEditText;
	private EditText passwordEditText;
	private EditText passwordAgainEditText;
	private EditText edit_email;


	
	private final int MAX_PASSWORD_LENGTH = 20;
	private final int MIN_PASSWORD_LENGTH = 6;
	private final int MAX_NICKNAME_LENGTH = 40;
	private final int MIN_NICKNAME_LENGTH = 1;

	/**
	 * These bounds are also built into the username regex in verifyInput, so changing them changes
	 * both the length check and the pattern.
	 */
	public static final int MIN_USER_NAME_LENGTH = 3;
	public static final int MAX_USER_NAME_LENGTH = 20;

	MainActivity mActivity;

	String username;
	String password;
	private String passwordAgain;
	String usermail;

	/**
	 * check email format
	 * @param str
	 * @return
	 */
	public static boolean isEmail(String str) {
		dbg.d("email:" + str);

		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher matcher = pattern.matcher(str);
		boolean b = matcher.matches();
		dbg.d("isvalid:" + b);
		return b;
	}


	/**
	 * Returns null when every check passes; otherwise returns one message per failed rule. Every
	 * check runs, so the user sees all problems at once. As a side effect, it stores the trimmed
	 * inputs in the fields that RegisterClickListener and saveAccount read.
	 */
	final String verifyInput() {
		StringBuffer stringBuffer = new StringBuffer();
		Boolean valid = true;

		// Lengths are measured after trimming, so " abc " counts as 3 characters.
		username = usernameEditText.getText().toString().trim();
		usermail = edit_email.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		passwordAgain = passwordAgainEditText.getText().toString().trim();
		// 判断输入字符串的长度
		Boolean usernameOk = (username.length() >= MIN_USER_NAME_LENGTH && username.length() <= MAX_USER_NAME_LENGTH);
		Boolean passwordOk = (password.length() >= MIN_PASSWORD_LENGTH && password.length() <= (MAX_PASSWORD_LENGTH));
		Boolean passwordAgainOk = (passwordAgain.length() >= MIN_PASSWORD_LENGTH && passwordAgain
				.length() <= MAX_PASSWORD_LENGTH);

		Boolean passwordEq = password.equals(passwordAgain);

		Boolean emailOk = isEmail(usermail);

		if (!usernameOk) {
			stringBuffer.append(getString(R.string.username_length_invalid))
					.append("\n");
		}

		// If either password entry is out of range, only one shared message is added.
		if (!passwordOk || !passwordAgainOk) {
			stringBuffer.append(getString(R.string.password_length_invalid))
					.append("\n");
		}

		if (!passwordEq) {
			stringBuffer.append(getString(R.string.register_match_prompt))
					.append("\n");
		}

		if (!emailOk) {
			stringBuffer.append(getString(R.string.email_invalid_prompt))
					.append("\n");
		}

		valid = true;
		
		// The pattern repeats the length bounds, as [a-zA-Z0-9]{3,20}. A two-letter name therefore
		// fails both this check and usernameOk, which adds two messages.
		valid = username
				.matches("[a-zA-Z0-9]{" + MIN_USER_NAME_LENGTH + ","
						+ MAX_USER_NAME_LENGTH + "}");

		if (!valid) {
			stringBuffer.append(getString(R.string.username_pattern_invalid));
		}

		// Success needs all six flags, so null is returned exactly when no message was appended.
		if (!(passwordAgainOk && passwordOk && valid && usernameOk && passwordEq && emailOk)) {
			return stringBuffer.toString();
		}

		return null;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		dbg.d("onAttach(Activity activity)" + activity.toString());
		super.onAttach(activity);

		try {
			// The host must be a MainActivity. A failed cast is rethrown with the activity's
			// description in the message.
			mActivity = (MainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "LoginActivity attach failed!");
		}
	}

	public void onClick_Event(View v) {
		dbg.d("view:" + v);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		dbg.d("onCreate()");
		super.onCreate(savedInstanceState);

		// onAttach runs before onCreate, so this reads the same host that onAttach stored.
		mActivity = (MainActivity) getActivity();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dbg.d("onCreateView()");
		// Inflated without a parent, so the layout root's layout_ attributes are not resolved
		// against container.
		View rootView = inflater.inflate(R.layout.fragment_register, null);

		usernameEditText = (EditText) rootView
				.findViewById(R.id.usernameEdit);
		edit_email = (EditText) rootView
				.findViewById(R.id.et_email);

		passwordEditText = (EditText) rootView
				.findViewById(R.id.passwordEdit);
		passwordAgainEditText = (EditText) rootView
				.findViewById(R.id.passwordAgainEdit);

		

		Button btn_register = (Button) rootView.findViewById(R.id.btn_register);

		// The listener keeps this fragment and reads its fields after verifyInput, so clicks act
		// on this instance's inputs.
		btn_register.setOnClickListener(new RegisterClickListener(this));

		return rootView;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	public void saveAccount() {
		// 存储数据这里使用类似cookie的机制 //获取程序缓存数据
		SharedPreferences param = getActivity().getSharedPreferences("rememberred_user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = param.edit();
		localEditor.putString("rememberred_user_name",username);
		localEditor.putString("rememberred_password",password);
		
		try { localEditor.apply();
		} catch (Exception e) { }
		localEditor.commit();
	}

	/**
	 *Click to generate new accountInfo and notify MainActivity 
	 */
	static class RegisterClickListener implements View.OnClickListener{
		final RegisterFragment fragment;

		RegisterClickListener(RegisterFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
		
			// verifyInput both validates and fills username, password and usermail, so it must run
			// before the AccountInfo is built.
			String verifyRet = fragment.verifyInput();
			if (verifyRet == null) {
			
				AccountInfo accountInfo = new AccountInfo(fragment.username,fragment.password);
				accountInfo.setEmail(fragment.usermail);
				fragment.mActivity.onRegisterClicked(accountInfo);
			} 
			else { 
				// Every failed rule appears in one toast, one per line.
				Toast.makeText(fragment.mActivity, verifyRet, Toast.LENGTH_SHORT).show();
			}
		
	
		}
	}
}
