/*
 * Collects a user name and email, checks them locally, then posts a password-recovery request
 * through HttpManager while a ProgressDialog is shown. onClick sends the enter button to
 * commitToPost and the return button to finish. commitToPost picks the language parameter from the
 * default locale, builds an HttpBean with three fields and passes a callback. Each response path
 * shows a toast and cancels the dialog. On a state code of 1, the server description is wrapped in
 * a MSG_UPDATE message, and handleUiMessage writes that text into txtSuccess and makes it visible.
 */
package com.zaldefen.ulife.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.sdk.json.FindPwdRespParser;
import com.zaldefen.sdk.json.RespDataParser;
import com.zaldefen.sdk.net.GosUrls;
import com.zaldefen.sdk.net.HttpBean;
import com.zaldefen.sdk.net.HttpCallback;
import com.zaldefen.sdk.net.HttpManager;
import com.zaldefen.sdk.net.NetBean;
import com.zaldefen.ulife.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPwdActivity extends BaseTitleBarActivity {

    @SuppressWarnings("unused")
    private LinearLayout layoutFindPwd;
    /**
     * Its only click target is the enter button; clicking it starts commitToPost.
     */
    private Button btnEnter;
    private EditText editUname, editEmail;
    /**
     * Shows the server description after a successful request; commitToPost hides it again at the
     * start of a new attempt.
     */
    private TextView txtSuccess;
    /**
     * Message what-code that carries the success description from the response callback to
     * handleUiMessage.
     */
    private final static int MSG_UPDATE = 0x110;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.activity_findpwd);

        // Set my custom title bar
        RelativeLayout layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
        // barView and txtTitle are not declared here, so they come from BaseTitleBarActivity.
        layoutTitle.addView(barView);
        txtTitle.setText(R.string.forget_pwd);
        btnEnter = (Button) findViewById(R.id.btn_enter);
        // The activity itself is the listener; onClick dispatches on the view id.
        btnEnter.setOnClickListener(this);

        editUname = (EditText) findViewById(R.id.edit_userName);
        editEmail = (EditText) findViewById(R.id.edit_email);
        txtSuccess = (TextView) findViewById(R.id.txt_FindPwd_success);
        layoutFindPwd = (LinearLayout) findViewById(R.id.layout_findpwd);

    }

    /**
     * 提交到服务器
     */
    private void commitToPost() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The earlier success text is hidden only when the input method reports active, so
        // otherwise it can stay on screen during a new attempt.
        if (imm.isActive()) {
            txtSuccess.setVisibility(View.GONE);
        }
        final String url = GosUrls.FIND_PASSWORD.url();
        dbg.i("URL:" + url);
        final String username = editUname.getText().toString();
        final String email = editEmail.getText().toString();
        final String lang;
        Locale locale = Locale.getDefault();
        // Any Chinese locale, including zh_TW, sends "zh-cn"; every other language, such as "fr",
        // sends "en".
        if (locale.getLanguage().equals("zh")) {
            lang = "zh-cn";
        } else
            lang = "en";
        dbg.d("lang:" + lang);
        // On invalid input the toast lists each failed check, and no dialog or request is created.
        String verifymsg = verifyInput(username, email);
        if (verifymsg != null) {
            showToast(verifymsg);
            return;
        }
        // MD5KeyPairsObtain 可以获取密钥的 key 和 密钥本身
        final ProgressDialog waitDialog = new ProgressDialog(FindPwdActivity.this);
        waitDialog.show();
        // This key-pair callback only logs the request values; its key and encryptString arguments
        // go unused here.
        HttpBean reqParams = new HttpBean(url, new NetBean.OnMd5KeyPairsObtain() {
            @Override
            public void onObtain(String key, String encryptString) {
                dbg.d("url: " + url + " userlanguage: " + lang + "  username: " + username + "email: " + email);
            }
        });

        reqParams.add("userlanguage", lang);
        reqParams.add("username", username);
        reqParams.add("email", email);

        HttpCallback gosdkCallback = new HttpCallback() {

            @Override
            public void onResponseError(Exception e, int what, int forWhat, int extra) {
                dbg.e("gos_err: " + e);
                showToast(e.getMessage());
                waitDialog.cancel();

            }

            @Override
            public void onResponseDone(RespDataParser respData, int what, int forWhat, int extra) {
                int state;
                // These strings are built only for the debug log line.
                String strMsg = String.format("%s=%s\r\n", "message", respData.getDescription());
                String strState = String.format("%s=%d\r\n", "state", respData.getStateCode());
                String strError = String.format("%s=%d\r\n", "error", respData.getErrorCode());
                String strAll = "resp done:\r\n" + strMsg + strState + strError;
                dbg.d("ret:" + strAll);
                state = respData.getStateCode();
                String strRet = respData.getDescription();
                
                // Only state 1 posts the description to txtSuccess; the toast shows the
                // description for every state.
                if(state == 1){
                    FindPwdActivity.this.sendMessage(Message.obtain(null, MSG_UPDATE, strRet));
                }
                showToast(strRet);
                waitDialog.cancel();

            }

            @Override
            public void onConnectionTimeout(int what, int forWhat) {
                dbg.e("gos_connect time out... ");
                showToast(R.string.connect_timeout);
                waitDialog.cancel();
            }
        };
        HttpManager httpManger = HttpManager.getInstance();
        // FindPwdRespParser is the parser handed to this request, alongside the callback above.
        httpManger.postWithIn(reqParams, gosdkCallback, new FindPwdRespParser(), 8000, 30000); // 传入参数与回调开始请求
    }

    /**
     * 验证是否为正确的Email
     */
    public static boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 验证输入框中的信息
     */
    private String verifyInput(String name, String email) {
        Boolean isName, isEmail;
        StringBuffer Msg = new StringBuffer();
        // Both length bounds are inclusive and come from RegisterFragment.
        isName = name.length() >= RegisterFragment.MIN_USER_NAME_LENGTH && name.length() <= RegisterFragment.MAX_USER_NAME_LENGTH;
        isEmail = isEmail(email);
        // Both messages can accumulate, each ended by a newline, so one toast reports both faults.
        if (!isName)
            Msg.append(getString(R.string.erro_uname)).append("\n");
        if (!isEmail)
            Msg.append(getString(R.string.erro_email)).append("\n");
        // Returns null when valid; otherwise returns the accumulated message text.
        if (isName && isEmail)
            return null;
        else
            return Msg.toString();
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
        case MSG_UPDATE:
            // obj is the description string put there by onResponseDone.
            txtSuccess.setText((String)msg.obj);
            txtSuccess.setVisibility(View.VISIBLE);
            
            break;

        default:
            break;
        }

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, including the return button.
        hideSoftInput(); // 隐藏键盘
        super.onClick(v);
        dbg.d("v:" + v);
        switch (v.getId()) {
        // Return closes the screen without a request.
        case R.id.btn_return:
            finish();
            break;
        // 按钮事件：邮箱找回密码
        case R.id.btn_enter:
            commitToPost();
            break;
        }
    }

}
