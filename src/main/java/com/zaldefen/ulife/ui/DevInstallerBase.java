/*
 * Abstract base for the steps of a device install flow, giving each step the same frame: a title
 * bar, a loading panel and a content panel that receives the subclass's layout. onCreate asks
 * getContentLayout for a layout id and, unless it is -1, inflates it and then runs initDataSet and
 * initUI in that order. Steps whose isDevInstallerActivity returns true register for the
 * cancel-install broadcast in onCreate and unregister in onDestroy; cancelInstallation sends that
 * broadcast. The title bar's back button calls backToPrevStep, and all steps share the same
 * preferences file.
 */
package com.zaldefen.ulife.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.zaldefen.ulife.R;

public abstract class DevInstallerBase extends BaseTitleBarActivity {
    
    protected static final String PREF_NAME = "device_installer_cfg";
    
    protected static final String ACTION_CANCEL_INSTALL = "com.zaldefen.ulife.idvr.ACTION.cancel_isntall";
   
    protected RelativeLayout pnlContent;
    
    protected RelativeLayout pnlLoading;
    
    protected RelativeLayout barContainer;
    
    protected LayoutInflater inflater;
            
    protected SharedPreferences sp;

    private BroadcastReceiver cancelInstallRev = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    
    /**
     * Must return the same value in onCreate and onDestroy, because both registering and
     * unregistering the receiver depend on it.
     */
    protected abstract boolean isDevInstallerActivity();
    
    protected void initDataSet() {
    
    }
    
    protected abstract int getContentLayout();
    
    protected abstract void initUI();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.titlebar_back_btn:
            backToPrevStep();
            break;
            
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dev_install);
        sp = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (isDevInstallerActivity()) {
            registerReceiver(cancelInstallRev, new IntentFilter(ACTION_CANCEL_INSTALL));
        }
        inflater = getLayoutInflater();
       
        barContainer = (RelativeLayout) findViewById(R.id.pnl_titlebar);
        // barView comes from the base title bar activity and is placed in this layout's title bar
        // panel.
        barContainer.addView(barView);
        
        // set up loading panel
        pnlLoading = (RelativeLayout) findViewById(R.id.pnl_loading);
        
        pnlContent = (RelativeLayout) findViewById(R.id.pnl_content);
        int layoutID = getContentLayout();
        // -1 means the step has no content layout; initDataSet and initUI are then skipped as
        // well.
        if (layoutID != -1) {
            pnlContent.addView(inflater.inflate(layoutID, null));
            
            // Data is set up before initUI so the UI code can read it.
            initDataSet();
            initUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isDevInstallerActivity()) {
            unregisterReceiver(cancelInstallRev);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when nothing has focus; the exception is swallowed and
            // the keyboard is left as it is.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignore) {
        }
    }
    
    protected void goToNextStep() {
        
    }
    
    protected void backToPrevStep() {
        finish();
        // Called right after finish so the closing step slides out to the right while the previous
        // one slides in from the left.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
    protected void cancelInstallation() {
        // Reaches every step that registered for ACTION_CANCEL_INSTALL, including the sender if it
        // did.
        sendBroadcast(new Intent(ACTION_CANCEL_INSTALL));
    }
}
