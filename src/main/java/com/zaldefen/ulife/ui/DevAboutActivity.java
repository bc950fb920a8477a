/*
 * Shows a read-only screen of two device facts, the device id and the firmware version, both taken
 * from the launching Intent's extras "device-id" and "version". onCreate inflates the layout, adds
 * the inherited title bar view to the root panel and sets a DevInfoAdapter on the grid inside the
 * pull-to-refresh widget. The adapter reads the extras itself in its constructor, so the Intent
 * must carry a Bundle with a non-null "version" before onCreate reaches it. The UIHandler is built
 * with the device id but handles no messages, and the pause, resume and destroy callbacks only
 * log.
 */
package com.zaldefen.ulife.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.R;
import com.zaldefen.widget.PullToRefreshGridView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DevAboutActivity extends BaseTitleBarActivity{

    private static final int MSG_DO_REFRESH = 9;

    private static final int MSG_GET_SHARED_USRS = 16;

    /**
     * Result codes follow MSG_GET_SHARED_USRS in sequence: 17 for success, 18 for failure and 19
     * for timeout, so all five codes stay distinct from each other.
     */
    private static final int MSG_REQ_SUCCESS = (MSG_GET_SHARED_USRS + 1);

    private static final int MSG_REQ_FAILED = (MSG_REQ_SUCCESS + 1);

    private static final int MSG_REQ_TIMEOUT = (MSG_REQ_FAILED + 1);
    
    private Button btnAdd;
    
    private PullToRefreshGridView mPtrView;
    
    private String mDevID;

    private Dialog dialog;
    
    private UIHandler mHandler;
    
    private EditText edtAccount;
    
    private DevInfoAdapter mAdapter;
    
    /**
     * -1 means the width has not been read yet; getScreenWidth replaces it on first use.
     */
    private int mScreenWidth = -1;

    List mUserInfoList;
    
	/**
	 * Reads DisplayMetrics only on the first call and caches widthPixels; on a 1080-pixel-wide
	 * screen the field becomes 1080 and later calls return it without a lookup.
	 */
	private int getScreenWidth() {
		if (mScreenWidth == -1) {
			DisplayMetrics dm = getResources().getDisplayMetrics();

			mScreenWidth = dm.widthPixels;
		}
		return mScreenWidth;
	}

    @Override
    public void onClick(View v) {
    	// The base class sees every click before the back button is checked here.
    	super.onClick(v);
    	dbg.d("v:" + v);
        switch(v.getId()) {
        case R.id.titlebar_back_btn:
        	this.finish();
        	break;
        default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbg.i("onCreate");
    	setContentView(R.layout.activity_devabout);
        mDevID  = getIntent().getStringExtra("device-id");
        // title bar 
        mPtrView = (PullToRefreshGridView) findViewById(R.id.ptr_info);
        RelativeLayout mTopView = (RelativeLayout) findViewById(R.id.pnl_root);
        // barView and txtTitle are inherited from the base title bar activity; the bar must be
        // added here because this layout does not include it.
        mTopView.addView(barView);
        mUserInfoList = new ArrayList();
        // mUserInfoList is created first because the adapter's getItem reads it.
        mAdapter = new DevInfoAdapter(this);
        GridView gv = mPtrView.getRefreshableView();
        gv.setAdapter(mAdapter);
        mHandler = new UIHandler(this,mDevID);
        txtTitle.setText(R.string.devabout);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		dbg.i("onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		dbg.i("onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		dbg.i("onResume, try get shared users for dev: " + mDevID);
	}

    static class UIHandler extends Handler{

        /**
         * A SoftReference keeps this static handler from holding the activity strongly.
         */
        SoftReference mCtx;
        String devID;


        public UIHandler(DevAboutActivity ctx, String devID) {
            mCtx = new SoftReference(ctx);
            this.devID = devID;
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * The row count always comes from devInfoNames, so there are exactly two rows: row 0 pairs the
     * devname label with the device id, and row 1 pairs devversion with the version.
     */
    static class DevInfoAdapter extends BaseAdapter implements android.view.View.OnClickListener {


        final DevAboutActivity activity;

        /**
         * Parallel arrays indexed by row position: names are label strings, values the matching
         * device data.
         */
        String devInfoNames[] =new String[2];
        String devInfoValues[] =new String[2];

        LayoutInflater mInflater;

        public DevInfoAdapter(DevAboutActivity activity) {
            super();
            this.activity = activity;
            // Logs before the arrays are filled; getCount is already 2 because the arrays were
            // sized at declaration.
            dbg.e("UserInfos count: " + getCount() + " version:" + activity.getIntent().getExtras().getString("version"));
            devInfoNames[0]=activity.getResources().getString(R.string.devname);
            devInfoNames[1]=activity.getResources().getString(R.string.devversion);

            Intent intent =activity.getIntent();
            Bundle bundle = intent.getExtras();
            String rev_version=bundle.getString("version");
            String rev_devID = bundle.getString("device-id");
            devInfoValues[0]=rev_devID;
            String system="";
            String version="";
	        // Only the text after the first slash is shown: "sys/2.0" gives 2.0, "a/b/c" gives
	        // b/c, and a version without a slash is shown whole.
	        if(rev_version.contains("/"))
	        {
	        	int  pos=rev_version.indexOf("/");
	        	system=rev_version.substring(0, pos);
        		version=rev_version.substring(pos+1,rev_version.length());
        		devInfoValues[1]=version;
	        }
	        else
        	{
	        	devInfoValues[1] =rev_version;
        	}
            
	   
	      
            // Kept for getView, which inflates each new row with it.
            mInflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return devInfoNames.length;
        }

        public Object getItem(int position) {
            return activity.mUserInfoList.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * A new row is inflated and gets a ViewHolder in its tag; a recycled row reuses that
         * holder. Both paths then set name and value for the position, so a recycled row never
         * keeps another row's text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            dbg.d("getview: " + position);
            ViewHolder holder;
            if (convertView== null){
                convertView = mInflater.inflate(R.layout.item_devinfo, null);
                holder = new ViewHolder(activity);
                holder.mTxtName = (TextView)convertView.findViewById(R.id.txt_devname);
                holder.mTxtValue = (TextView)convertView.findViewById(R.id.txt_devvalue);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.mTxtName.setText(devInfoNames[position]);
            holder.mTxtValue.setText(devInfoValues[position]);

            return convertView;
        }

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public void onClick(View v) {
		}
    }

    /**
     * Caches a row's two TextViews so getView does not search the view tree again.
     */
    static class ViewHolder{
        public TextView mTxtName;
        public TextView mTxtValue;
        final DevAboutActivity activity;

        ViewHolder(DevAboutActivity activity){
            this.activity = activity;
        }
    }
}
