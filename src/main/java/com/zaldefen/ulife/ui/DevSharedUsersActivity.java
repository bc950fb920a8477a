/*
 * Shows the users a device is shared with, and lets the owner add or remove them. onResume
 * registers this class for GVAP events and calls onRefresh, which asks the GVAP service for the
 * shared users and clears the shown list. onGvapEvent turns each result into a message for
 * mHandler. For a list reply, DataParser first parses the XML on a new thread. handleUiMessage
 * then calls updateList, which swaps in the new list and ends the pull-to-refresh. Adding through
 * the dialog and removing through UserInfoAdapter both call shareDevices, with 1 or 0; a
 * successful share posts MSG_DO_REFRESH, so the list reloads. The activity and its adapter share
 * mUserInfoList, and onPause unregisters the listener.
 */
package com.zaldefen.ulife.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.AccountInfo;
import com.zaldefen.ulife.data.DevSharedUserList;
import com.zaldefen.ulife.data.UserInfo;
import com.zaldefen.ulife.gvap.GvapCommand;
import com.zaldefen.ulife.gvap.GvapEvent;
import com.zaldefen.ulife.gvap.GvapPackage;
import com.zaldefen.ulife.gvap.GvapXmlParser;
import com.zaldefen.widget.PullToRefreshBase.OnRefreshListener;
import com.zaldefen.widget.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * for camera: get list of shared users, and also add-remove users, use
 * {@link GvapCommand#CMD_SHARE_DEVS} for add&remove manner
 * 
 * 
 * for shared camera/device: not added yet
 */
@SuppressLint("ValidFragment")
public class DevSharedUsersActivity extends BaseTitleBarActivity implements GvapEvent.GvapEventListener,
		OnRefreshListener {
	private static final int MSG_DO_REFRESH = 9;
	private static final int MSG_GET_SHARED_USRS = 0x10;
	private static final int MSG_REQ_SUCCESS = 0x11;
	private static final int MSG_REQ_FAILED = 0x12;
	private static final int MSG_REQ_TIMEOUT = 0x13;

	List mUserInfoList;
	private UserInfoAdapter mAdapter;
	String mDevID;
	// view
	PullToRefreshGridView mPtrView;
	EditText edtAccount;
	private Button btnAdd;

	Dialog dialog;
	// flag
	private boolean isSharedDev = true;
	// layout
	private int mScreenWidth = -1;

	/**
	 * Computes the width once: -1 marks "not yet read", and later calls return the cached pixel
	 * width.
	 */
	private int getScreenWidth() {
		if (mScreenWidth == -1)
			mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		return mScreenWidth;
	}

	/**
	 * Does a case-insensitive linear scan of the current list and returns false when the list is
	 * empty. Both account and mUserInfoList must be non-null.
	 */
	final boolean queryUser(String account) {
		boolean bExist = false;
		for (int i = 0; i < mUserInfoList.size(); ++i) {
			if (account.equalsIgnoreCase(((UserInfo) mUserInfoList.get(i))
					.getUsername())) {
				bExist = true;
				break;
			}
		}

		return bExist;
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_DO_REFRESH:
			onRefresh();
			break;
		case MSG_GET_SHARED_USRS:
			DevSharedUserList devSharedUserList = (DevSharedUserList) msg.obj;
			dbg.i("XML-Ret: " + devSharedUserList);
			// A null parse result, or no entry for mDevID, becomes an empty list, so updateList
			// still runs and the refresh spinner stops.
			List sharedUsers = null;
			if (devSharedUserList != null) {
				sharedUsers = devSharedUserList.getSharedUserList(mDevID);
			}
			if (sharedUsers == null) {
				sharedUsers = new ArrayList();
			}
			updateList(sharedUsers, getString(R.string.refresh_Success));
			break;
		case MSG_REQ_SUCCESS:
			GvapCommand result = (GvapCommand) msg.obj;
			// Returns without action for every command; success is acted on in onGvapEvent
			// instead.
			switch (result) {
			default:
				return;
			}
		case MSG_REQ_FAILED:
			GvapEvent evt = (GvapEvent) msg.obj;
			GvapCommand cmdFaild = evt.getCommandID();
			dbg.d("Description:" + evt.attach().getDescription() + ",  cmdFaild"
					+ cmdFaild);
			int strid = 0;
			switch (cmdFaild) {
			case CMD_SHARE_DEVS:
				// A server description of exactly "Invalid" maps to the invalid-username text; any
				// other description gets the generic failure text.
				if (evt.attach().getDescription().equals("Invalid")) {
					strid = R.string.invalid_userName;
				} else {
					strid = R.string.opt_failed;
				}
				break;
            case CMD_GET_SHARED_USERS:
				strid = R.string.get_share_users_failed;
				// A failed list request still goes through updateList with an empty list, so the
				// refresh header shows the failure text and completes.
				updateList(new ArrayList(), getString(strid));
				break;
            default:
				return;
			}
			toast(getString(strid));
			break;

		case MSG_REQ_TIMEOUT:
			int resStrId = 0;
			switch ((GvapCommand) msg.obj) {
			case CMD_SHARE_DEVS:
				resStrId = R.string.opt_timeout;
				break;
            case CMD_GET_SHARED_USERS:
				resStrId = R.string.get_share_users_timeout;
				// As in the failure case, a timeout on the list request empties the list and ends
				// the refresh before the toast.
				updateList(new ArrayList(), getString(resStrId));
				break;
            // Timeouts for any other command are dropped with no toast.
            default:
				return;
			}
            toast(getString(resStrId));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		dbg.d("v:" + v);
		switch (v.getId()) {
		// The title-bar add button and the share button both open the same add-user dialog.
		case R.id.btn_add_device:// title bar add btn
		case R.id.btn_share:
			showDialog();
			break;
		case R.id.btn_back:
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_refresh:
			onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbg.i("onCreate");
		setContentView(R.layout.dev_shared_users_activity);
		// The extra defaults to true, so the share button is only shown when the caller explicitly
		// passes false.
		isSharedDev = getIntent().getBooleanExtra("is_shared", true);
		mDevID = getIntent().getStringExtra("device-id");

		mPtrView = (PullToRefreshGridView) findViewById(R.id.ptr_userlist);
		RelativeLayout mTitleLayout = (RelativeLayout) findViewById(R.id.layout_title);
		mTitleLayout.addView(barView);

		// The list must exist before the adapter is built, because the adapter's constructor calls
		// getCount, which reads this list.
		mUserInfoList = new ArrayList();
		mAdapter = new UserInfoAdapter(this);
		mPtrView.getRefreshableView().setAdapter(mAdapter);
		mPtrView.setOnRefreshListener(this);

		txtTitle.setText(R.string.shared_users);

		if (!isSharedDev) {
			btnShare.setVisibility(View.VISIBLE);// add btn
			btnShare.setOnClickListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dbg.i("onDestroy");
	}

	@Override
	public void onGvapEvent(GvapEvent event) {
		switch (event.getAction()) {
		case OPERATION_SUCCESS:
			dbg.i("gvap event: " + event.getCommandID(), event.toString());
			// MSG_REQ_SUCCESS is posted for every successful command, before the command-specific
			// handling below.
			Message.obtain(mHandler, MSG_REQ_SUCCESS, event.getCommandID())
					.sendToTarget();
			if (event.getCommandID() == GvapCommand.CMD_GET_SHARED_USERS) {
				// parse & update UI
				dbg.e("preParse: " + new String(event.attach().getContent()));
				// Parsing runs on its own thread, and its result reaches handleUiMessage as
				// MSG_GET_SHARED_USRS.
				new Thread(new DataParser(this, event.attach())).start();
				return;
			} else if (event.getCommandID() == GvapCommand.CMD_SHARE_DEVS) {
				dbg.i("reset sb's info, refresh list now");
				// A successful add or remove reloads the list from the server instead of editing
				// it locally.
				sendEmptyMessage(MSG_DO_REFRESH);
				return;
			}
			break;
		case OPERATION_FAILED:
			Message.obtain(mHandler, MSG_REQ_FAILED, event).sendToTarget();
			break;
		case OPERATION_TIMEOUT:
			Message.obtain(mHandler, MSG_REQ_TIMEOUT, event.getCommandID())
					.sendToTarget();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dbg.i("onPause");
		((AppData) getApplication()).rmGvapEventListener(this);
	}

	/**
	 * refresh shared user list
	 */
	@Override
	public void onRefresh() {

		// The request is sent first, then the list is cleared; it stays empty until updateList
		// replaces it on reply, failure or timeout.
		dbg.e("on refresh: dev=" + mDevID);
		((AppData) getApplication()).getGVAPService().getSharedUsersForDev(
				mDevID);

		if (mUserInfoList == null) {
			mUserInfoList = new ArrayList();
		} else {
			if (mUserInfoList.size() > 0) {
				mUserInfoList.clear();
			}
		}

		if (mAdapter == null) {
			mAdapter = new UserInfoAdapter(this);
			mPtrView.getRefreshableView().setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
			mPtrView.postInvalidate();
			mPtrView.getRefreshableView().postInvalidate();
		}

		// This starts the refresh indicator when the refresh came from code rather than a pull
		// gesture.
		if (!mPtrView.isRefreshing()) {
			mPtrView.setRefreshing();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		dbg.i("onResume, try get shared users for dev: " + mDevID);
		((AppData) getApplication()).addGvapEventListener(
				DevSharedUserList.class.getSimpleName(), this);
		onRefresh();
	}

	public void showDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(
				R.layout.share_dialog, null);
		edtAccount = (EditText) view.findViewById(R.id.edt_add_email);
		btnAdd = (Button) view.findViewById(R.id.btn_add);

		dialog = new Dialog(this, R.style.share_dialog);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The view is stretched to the display width, and the window's y offset is set to the
		// display height.
		view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		dialog.setContentView(view, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.share_dialog_anim);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		dialog.onWindowAttributesChanged(wl);
		dialog.show();

		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is lowercased and trimmed, then checked in order: empty, the user's
				// own account, already in the list. Only input that passes all three sends
				// shareDevices with 1.
				String account = edtAccount.getText().toString().toLowerCase()
						.trim();
				AppData appData = (AppData) getApplication();
				AccountInfo accountInfo = appData.getAccountInfo();
				if (account.isEmpty()) {
					toast(R.string.shared_emptyname);
				} else if (account.equalsIgnoreCase(accountInfo.getUsername()
						.trim())) {
					toast(R.string.shared_fail);
				} else if (queryUser(account)) {
					toast(R.string.share_re);
				} else {

					((AppData) getApplication()).getGVAPService().shareDevices(
							mDevID, account, 1);
				}
				// The dialog is dismissed and the list refreshed in every branch, including
				// rejected input.
				dialog.dismiss();

				onRefresh();
			}
		});
	}

	/**
	 * The list reference is replaced, not copied, and the adapter reads it through the activity.
	 * Completion is delayed by 500 ms, and the empty view is attached only after that.
	 */
	protected void updateList(List sharedUsers, String refText) {
		dbg.e("sharedUsers=" + sharedUsers);
		mUserInfoList = sharedUsers;
		mAdapter.notifyDataSetChanged();
		mPtrView.getRefreshableView().postInvalidate();
		mPtrView.setHeardText(refText);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrView.onRefreshComplete();
				mPtrView.setEmptyView(findViewById(R.id.hide_view));
			}
		}, 500);
	}

	/**
	 * Carries the response package to a background thread; the parse result may be null, which
	 * handleUiMessage turns into an empty list.
	 */
	static class DataParser implements Runnable {
		final DevSharedUsersActivity activity;
		GvapPackage respPkg;

		public DataParser(DevSharedUsersActivity sharedUsersActivity,
				GvapPackage respPackage) {
			activity = sharedUsersActivity;
			respPkg = respPackage;
		}

		@Override
		public void run() {
			Message.obtain(
					activity.mHandler,
					MSG_GET_SHARED_USRS,
					// {@link GvapCommand#CMD_GET_SHARED_USERS}
					GvapXmlParser.parseDevSharedUserList(new String(respPkg
							.getContent()))).sendToTarget();
		}
	}

	/**
	 * Caches a row's two text views in the row view's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView mTxtName;
		TextView mTxtRemove;
		final DevSharedUsersActivity activity;

		ViewHolder(DevSharedUsersActivity sharedUsersActivity) {
			activity = sharedUsersActivity;
		}
	}

	/**
	 * Each call reads activity.mUserInfoList afresh, so after updateList swaps the reference,
	 * notifyDataSetChanged is enough to show the new data.
	 */
	static class UserInfoAdapter extends BaseAdapter implements OnClickListener {
		final DevSharedUsersActivity activity;
		LayoutInflater mInflater;

		String permissions[];

		public UserInfoAdapter(DevSharedUsersActivity sharedUsersActivity) {
			activity = sharedUsersActivity;
			dbg.e("UserInfos count: " + getCount());
			permissions = activity.getResources().getStringArray(
					R.array.share_permissions);

			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return activity.mUserInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.mUserInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			dbg.d("getview: " + position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shared_users_listitem,
						null);
				holder = new ViewHolder(activity);

				holder.mTxtName = (TextView) convertView
						.findViewById(R.id.txt_user_name);
				holder.mTxtRemove = (TextView) convertView
						.findViewById(R.id.txt_remove);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserInfo userInfo = (UserInfo) activity.mUserInfoList
					.get(position);
			dbg.d("userName:" + userInfo.getUsername());
			holder.mTxtName.setText(userInfo.getUsername());
			// The row position is stored on the remove text so that onClick can find the user to
			// remove.
			holder.mTxtRemove.setTag(position);
			holder.mTxtRemove.setOnClickListener(this);
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows themselves are never clickable; only the remove text reacts to taps.
			return false;
		}

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			// The list can be cleared by onRefresh after a row was bound. For example, if two rows
			// are shown and a refresh clears the list, tapping row 1 gives 1 >= 0, and the tap is
			// ignored.
			if (pos >= activity.mUserInfoList.size()) {
				dbg.e("pos: " + pos + ", out of bound of index, lCount="
						+ activity.mUserInfoList.size());
				return;
			}

			((AppData) activity.getApplication()).getGVAPService()
					.shareDevices(
							activity.mDevID,
							((UserInfo) activity.mUserInfoList.get(pos))
									.getUsername(), 0);
		}
	}
}
