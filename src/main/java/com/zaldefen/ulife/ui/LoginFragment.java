/*
 * Login form that prefills saved credentials and flags from a private SharedPreferences file,
 * checks the input and hands an AccountInfo to the host activity through OnLoginListener. When the
 * auto-login flag is saved, building the view clicks the login button, at most once per fragment
 * instance. The China-mainland checkbox writes its flag to GVAPService, GosUrls and preferences at
 * once. onStop writes the account fields back according to the two checkboxes. The host activity
 * has to implement OnLoginListener, which onAttach picks up.
 */
package com.zaldefen.ulife.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.sdk.net.GosUrls;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.gvap.GVAPService;

public class LoginFragment extends Fragment implements View.OnClickListener, CheckBox.OnCheckedChangeListener{
	/**
	 * Set once a valid login has been sent, so recreating the view of this same fragment does not
	 * auto-click login again.
	 */
	private Boolean doAutoLogin = false;
	/**
	 * Preference file and key names shared by onCreateView, onStop and the static helpers.
	 */
	private static final String SPKEY_FILE_NAME = "rememberred_user_info";
	private static final String SPKEY_USER_NAME = "rememberred_user_name";
	private static final String SPKEY_USER_PASSWD = "rememberred_password";
	private static final String SPKEY_CHINESE_SERVER = "use_chinese_server";
	private static final String SPKEY_KEEP_ACCOUNT = "is_rememberred";
	private static final String SPKEY_AUTO_LOGIN = "is_auto_login";

	
	private EditText mEditName;
	private EditText mEditPasswd;
	private CheckBox mCheckRemember;
	private CheckBox mCheckAutoLogIn;
	private AccountInfo account;
	
    private Button mBtnLogin;
    
	public static boolean useChineseServer(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(SPKEY_FILE_NAME,
				Context.MODE_PRIVATE);
		// Defaults to true when the flag has never been saved.
		return sp.getBoolean(SPKEY_CHINESE_SERVER, true);
	}
	
	public static void saveChineseServerFlag(Context ctx, boolean useChinese) {
		try {
			SharedPreferences sp = ctx.getSharedPreferences(SPKEY_FILE_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(SPKEY_CHINESE_SERVER, useChinese);
			editor.commit();
			editor.apply();
		} catch (Exception e) {
			dbg.e(e);
		}
	}
    
    @Override
    public void onAttach(Activity activity) {
        dbg.d("onAttach(Activity activity)"+activity.toString());
    	
    	super.onAttach(activity);
    	try{
    		// If the activity does not implement OnLoginListener, the cast failure is only logged,
    		// and mLoginListener keeps its earlier value, null on a first attach.
    		mLoginListener = (OnLoginListener) activity;
    	} catch(ClassCastException e){
    		e.printStackTrace();
    		dbg.e("sth. wrong: "+e);
    	
    	}
  	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        dbg.d("onCreate(Bundle savedInstanceState)");
    	super.onCreate(savedInstanceState);
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		dbg.d("onActivityCreated(Bundle savedInstanceState)");		
		super.onActivityCreated(savedInstanceState);
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        dbg.d("onCreateView()");
		View layout = inflater.inflate(R.layout.fragment_login, container,
				false);

        mBtnLogin = (Button) layout.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
	
        mEditName 		= 	(EditText) 	layout.findViewById(R.id.edtUser); 
        mEditPasswd 	= 	(EditText) 	layout.findViewById(R.id.edtPassword); 
        mCheckRemember 	= 	(CheckBox) 	layout.findViewById(R.id.chk_remember);
        mCheckAutoLogIn =	(CheckBox) layout.findViewById(R.id.chk_autoLogin);
        mCheckAutoLogIn.setOnClickListener(this);
        
        Button btn_signUP	=	(Button)	layout.findViewById(R.id.btn_singUp);
        btn_signUP.setOnClickListener(this);

        // The remember flag defaults to true and auto-login defaults to false when nothing has
        // been saved.
        SharedPreferences sp = this.getActivity().getSharedPreferences(SPKEY_FILE_NAME, Context.MODE_PRIVATE);
        String name = sp.getString(SPKEY_USER_NAME, "");
        String passwd = sp.getString(SPKEY_USER_PASSWD, "");
        boolean useChineseServer = useChineseServer(getActivity());
        boolean isRemember = sp.getBoolean(SPKEY_KEEP_ACCOUNT, true);
        boolean isAutoLogin = sp.getBoolean(SPKEY_AUTO_LOGIN, false);
        
        mEditName.setText(name);
        mEditPasswd.setText(passwd);
        mCheckRemember.setChecked(isRemember);
        if(isAutoLogin) {
        	mCheckAutoLogIn.setChecked(true);
        	
        	// performClick runs onClick at once, so with valid saved credentials the login is sent
        	// while the view is still being built, and doAutoLogin then blocks a repeat.
        	if(!doAutoLogin)
        		mBtnLogin.performClick();
        }
        
		CheckBox chinaCheckBox = (CheckBox) layout.findViewById(R.id.checkChinaMainland);
		chinaCheckBox.setChecked(useChineseServer);
		// Syncs the service's static flag with the saved choice each time the view is built. The
		// listener is attached after setChecked, so the initial check does not trigger
		// onCheckedChanged.
		GVAPService.useChineseServer = useChineseServer;
		chinaCheckBox.setOnCheckedChangeListener(this);
		
		return layout;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton b, boolean checked) {
		GVAPService.useChineseServer = checked;
		// Switches the service flag, the URL host choice and the saved preference together, so all
		// three agree after a restart.
		GosUrls.setHostDefault(checked);
		saveChineseServerFlag(this.getActivity(), checked);
	}

	public void onClick(View v) {
		dbg.e("v:"+v);
		switch (v.getId()) {
		case R.id.btn_login:
			String name = mEditName.getText().toString().trim();
			String passwd = mEditPasswd.getText().toString().trim();
			// Both trimmed fields must be non-empty, so a name made only of spaces is rejected
			// with a toast.
			boolean isValid = (name.length() > 0 && passwd.length() > 0);
			if (isValid) {
				account = new AccountInfo(name, passwd);
				this.doAutoLogin = true;
								
				mLoginListener.onLoginClicked(
						account );
			} else {
				toastMessage(R.string.invalid_username_or_password);
			}
			break;
			
		// Nothing happens on click; the checkbox state is read only in onStop.
		case R.id.chk_autoLogin:
			
			break;
			
		case R.id.btn_singUp:
			startActivity(new Intent(getActivity(), FindPwdActivity.class));
			break;
		}
	}
	
	
	@Override
	public void onStop() {
		dbg.d("onStop()");
		
		super.onStop();
		
		SharedPreferences sp = getActivity().getSharedPreferences(SPKEY_FILE_NAME,Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    // Auto-login implies remembering the account, so name and password are both saved and both
	    // flags are set true.
	    if(this.mCheckAutoLogIn.isChecked()) {
	    	editor.putString(SPKEY_USER_NAME, mEditName.getText().toString().trim());
			editor.putString(SPKEY_USER_PASSWD, mEditPasswd.getText().toString().trim());
			
			editor.putBoolean(SPKEY_AUTO_LOGIN, true);
			editor.putBoolean(SPKEY_KEEP_ACCOUNT, true);
	    } else {
	    	editor.putBoolean(SPKEY_AUTO_LOGIN, false);
	    	if (mCheckRemember.isChecked()) {
	    		editor.putString(SPKEY_USER_NAME, mEditName.getText().toString().trim());
	    		editor.putString(SPKEY_USER_PASSWD, mEditPasswd.getText().toString().trim());
	    		editor.putBoolean(SPKEY_KEEP_ACCOUNT, true);
	    	} else {
	    		// An unchecked remember box only clears the keep flag; the stored name and
	    		// password entries are not removed here.
	    		editor.putBoolean(SPKEY_KEEP_ACCOUNT, false);
	    	}
	    }
	   
	    // commit writes synchronously, before onStop returns.
	    editor.commit();
	}
    

	

	
	private void toastMessage(int strId) {
		Toast toast = Toast.makeText(getActivity(), strId, Toast.LENGTH_SHORT);
		// Centers the toast on screen instead of the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	
	
	OnLoginListener mLoginListener;
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Implemented by the host activity to receive the entered account when login is pressed with
	 * valid input.
	 */
	public interface OnLoginListener {

		  public void onLoginClicked(
				  	AccountInfo account
				  );
	}

	public static class ErrorAlertDialogFragment extends DialogFragment {

	
		/**
		 * Stores the title resource and the message in the arguments bundle, so a recreated dialog
		 * can rebuild itself from them.
		 */
		public static ErrorAlertDialogFragment newInstance(int titleResId, String message) {
			ErrorAlertDialogFragment frag = new ErrorAlertDialogFragment();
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
			// The single yes button cancels the dialog; there is no other action.
			return new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setMessage(message)
					.setInverseBackgroundForced(true)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.create();
		}

	}
}
