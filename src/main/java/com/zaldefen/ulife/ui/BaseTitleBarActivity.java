/*
 * Base activity that builds a title bar from pnl_ctrl_bar and routes messages, runnables and
 * toasts to the UI thread. onCreate creates a UiHandler that holds the activity weakly, and the
 * send and post methods go through it when it exists. Otherwise they fall back to runOnUiThread
 * for immediate work, or to a UiThreadTask that sleeps on a background thread for delayed work.
 * Messages arriving through the handler pass through handleMessage, which shows toasts for
 * MSG_TOAST and hands every other code to handleUiMessage. Toast text and duration travel in a
 * message, so the toast methods can be called from any thread.
 */
package com.zaldefen.ulife.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.widget.MarqueeTextView;

import java.lang.ref.WeakReference;

public class BaseTitleBarActivity extends Activity implements OnClickListener {

    /**
     * The toast message code.
     */
    private static final int MSG_TOAST = 538247425;

    /**
     * Fallback for delayed sends when mHandler is null. It waits delayMillis on a background
     * thread, then delivers msg through sendMessageToUiThread, or r through runOnUiThread when msg
     * is null.
     */
    static class UiThreadTask extends AsyncTask<Void, Void, Void> {

        private long delayMillis;

        private WeakReference mRef;

        private Message msg;

        private Runnable r;

        UiThreadTask(BaseTitleBarActivity activity, Message msg, long delayMillis) {
            this.mRef = new WeakReference(activity);
            this.msg = msg;
            this.delayMillis = delayMillis;
        }

        UiThreadTask(BaseTitleBarActivity activity, Runnable r, long delayMillis) {
            this.mRef = new WeakReference(activity);
            this.r = r;
            this.delayMillis = delayMillis;
        }

        protected Void doInBackground(Void... params) {
            try {
                // An interrupted sleep is logged and delivery goes ahead at once.
                Thread.sleep(this.delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Nothing is delivered once the activity has been collected or is finishing.
            if (this.mRef.get() != null && !((BaseTitleBarActivity) this.mRef.get()).isFinishing()) {
                if (this.msg != null) {
                    ((BaseTitleBarActivity) this.mRef.get()).sendMessageToUiThread(this.msg);
                } else {
                    ((BaseTitleBarActivity) this.mRef.get()).runOnUiThread(this.r);
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Drops the references after delivery so the finished task keeps neither the activity
            // nor the payload reachable.
            this.mRef.clear();
            this.r = null;
            this.msg = null;
        }
    }

    /**
     * Holds only a weak reference, so queued messages do not keep the activity reachable;
     * release() clears it early.
     */
    public static class UiHandler extends Handler {

        private WeakReference mRef;

        UiHandler(BaseTitleBarActivity activity) {
            this.mRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped after release() or once the activity is finishing.
            if (this.mRef.get() != null && !((BaseTitleBarActivity) this.mRef.get()).isFinishing()) {
                ((BaseTitleBarActivity) this.mRef.get()).handleMessage(msg);
            }
        }

        protected void release() {
            this.mRef.clear();
        }
    }

    protected AppData app;

    protected View barView;
    protected View btnAddDevice;
    protected View btnAddUser;
    protected View btnCalendar;
    protected View btnCheckVersion;
    protected View btnClose;
    protected View btnHD;
    protected View btnOptions;
    protected View btnReturn;
    protected View btnSD;
    protected View btnShare;

    protected UiHandler mHandler;
    private Toast mToast;

    protected View pnlHdSd;

    protected MarqueeTextView txtRight;

    protected MarqueeTextView txtTitle;

    /**
     * Called by UiHandler on the UI thread for each message that arrives through mHandler.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TOAST:
                toast(msg);
                break;
            default:
                handleUiMessage(msg);
                break;
        }
    }

    private Message obtainMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        return msg;
    }

    /**
     * If the resource lookup throws, msg stays null and the later null check makes this a no-op.
     */
    private void toast(int msgRid, int duration) {
        String msg = null;
        try {
            msg = getString(msgRid);
        } catch (Exception e) {
        }
        toast(msg, duration);
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the toast already on screen instead
     * of queuing another. arg1 carries the duration and obj the text.
     */
    private void toast(Message msg) {
        if (this.mToast == null) {
            this.mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        this.mToast.setText((String) msg.obj);
        this.mToast.setDuration(msg.arg1);
        this.mToast.show();
    }

    private void toast(String msg, int duration) {
        // Null or empty text shows nothing.
        if (msg != null && !msg.isEmpty()) {
            final Message message = new Message();
            message.what = MSG_TOAST;
            message.arg1 = duration;
            message.obj = msg;
            // With no handler yet, the message is shown directly on the UI thread, skipping
            // handleMessage.
            if (this.mHandler != null) {
                this.mHandler.sendMessage(message);
            } else {
                runOnUiThread(new Runnable() {

                    public void run() {
                        BaseTitleBarActivity.this.toast(message);
                    }
                });
            }
        }
    }

    /**
     * Receives handler messages other than MSG_TOAST and every message sent through
     * sendMessageToUiThread; it does nothing here.
     */
    protected void handleUiMessage(Message msg) {
    }

    protected void hideSoftInput() {
        // getCurrentFocus() returns null when no view has focus. The resulting exception, like any
        // other, is swallowed and the keyboard stays as it is.
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    protected void initActionBar() {
        // The bar is inflated without a parent and is not added to any layout in this class. Every
        // button except btnReturn is hidden, and the HD/SD, calendar and share views keep their
        // layout visibility.
        this.barView = getLayoutInflater().inflate(R.layout.pnl_ctrl_bar, null);
        this.btnCheckVersion = this.barView.findViewById(R.id.btn_check_version);
        this.btnAddUser = this.barView.findViewById(R.id.btn_add_user);
        this.btnAddDevice = this.barView.findViewById(R.id.btn_add_device);
        this.btnOptions = this.barView.findViewById(R.id.btn_options);
        this.btnReturn = this.barView.findViewById(R.id.btn_return);
        this.btnClose = this.barView.findViewById(R.id.btn_close);
        this.pnlHdSd = this.barView.findViewById(R.id.pnl_hd_sd);
        this.btnHD = this.barView.findViewById(R.id.btn_hd);
        this.btnSD = this.barView.findViewById(R.id.btn_sd);
        this.btnCalendar = this.barView.findViewById(R.id.btn_calendar);
        this.btnShare = this.barView.findViewById(R.id.btn_share);
        this.txtTitle = (MarqueeTextView) this.barView.findViewById(R.id.txt_left);
        this.txtRight = (MarqueeTextView) this.barView.findViewById(R.id.txt_right);
        this.btnAddDevice.setVisibility(View.GONE);
        this.btnAddUser.setVisibility(View.GONE);
        this.btnCheckVersion.setVisibility(View.GONE);
        this.btnClose.setVisibility(View.GONE);
        this.btnOptions.setVisibility(View.GONE);
        this.btnReturn.setVisibility(View.VISIBLE);
        // Clicks reach onClick, which does nothing here unless overridden.
        this.btnReturn.setOnClickListener(this);
    }

    public void onClick(View v) {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initActionBar and before a subclass's onCreate continues, so sends made
        // after super.onCreate go through the handler instead of the fallbacks.
        this.mHandler = new UiHandler(this);
        this.app = (AppData) getApplication();
        initActionBar();
    }

    /**
     * release() makes the handler drop later messages, but mHandler stays non-null, so sends still
     * go to it.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.mHandler != null) {
            this.mHandler.release();
        }
    }

    /**
     * The send and post methods below follow the same rule: use mHandler if set, else
     * runOnUiThread for immediate work and UiThreadTask for delays.
     */
    protected void post(Runnable r) {
        if (this.mHandler != null) {
            this.mHandler.post(r);
        } else {
            runOnUiThread(r);
        }
    }

    protected void postDelayed(Runnable r, long delayMillis) {
        if (this.mHandler != null) {
            this.mHandler.postDelayed(r, delayMillis);
        } else {
            new UiThreadTask(this, r, delayMillis).execute(new Void[0]);
        }
    }

    protected void sendEmptyMessage(int what) {
        if (this.mHandler != null) {
            this.mHandler.sendEmptyMessage(what);
        } else {
            // Without a handler the message goes straight to handleUiMessage.
            sendMessageToUiThread(obtainMessage(what));
        }
    }

    protected void sendEmptyMessageDelayed(int what, long delayMillis) {
        if (this.mHandler != null) {
            this.mHandler.sendEmptyMessageDelayed(what, delayMillis);
        } else {
            new UiThreadTask(this, obtainMessage(what), delayMillis)
                    .execute(new Void[0]);
        }
    }

    protected void sendMessage(Message msg) {
        if (this.mHandler != null) {
            this.mHandler.sendMessage(msg);
        } else {
            sendMessageToUiThread(msg);
        }
    }

    protected void sendMessageDelayed(Message msg, long delayMillis) {
        if (this.mHandler != null) {
            this.mHandler.sendMessageDelayed(msg, delayMillis);
        } else {
            new UiThreadTask(this, msg, delayMillis).execute(new Void[0]);
        }
    }

    /**
     * Skips handleMessage and its MSG_TOAST check, calling handleUiMessage directly on the UI
     * thread.
     */
    protected void sendMessageToUiThread(final Message msg) {
        runOnUiThread(new Runnable() {

            public void run() {
                BaseTitleBarActivity.this.handleUiMessage(msg);
            }
        });
    }

    /**
     * showToast and toast are the same short-duration call; toastLong uses Toast.LENGTH_LONG.
     */
    protected void showToast(int msgRid) {
        toast(msgRid, Toast.LENGTH_SHORT);
    }

    protected void showToast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    protected void toast(int msgRid) {
        toast(msgRid, Toast.LENGTH_SHORT);
    }

    protected void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    protected void toastLong(int msgRid) {
        toast(msgRid, Toast.LENGTH_LONG);
    }

    protected void toastLong(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }
}
