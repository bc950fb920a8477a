/*
 * Lists two alarm tones for a device, lets the user pick the one the camera plays, and reveals a
 * per-row delete button when the list reports a slide. onResume builds a fresh SoundListAdapter;
 * an item click stores selectPosition, calls setYelp on the app's stream service with a 1-based
 * number and moves the check mark. Slide callbacks arrive in removeItem, which posts SHOW or HIDE
 * messages through MyHandler; the handler forwards them to the activity's handleMessage only while
 * its weak reference still resolves, and onDestroy clears that reference. The upload button opens
 * RecordSoundActivity for the same device id.
 */
package com.zaldefen.ulife.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.media.SSPPackage;
import com.zaldefen.ulife.media.TransmitEvent;
import com.zaldefen.ulife.media.TransmitStreamService;
import com.zaldefen.ulife.media.TransmitStreamService.TransmitEventListener;
import com.zaldefen.widget.SlideCutListView;
import com.zaldefen.widget.SlideCutListView.RemoveListener;

import java.lang.ref.WeakReference;

public class DevAlarmSoundActivity extends BaseTitleBarActivity implements TransmitEventListener, RemoveListener {

    final static int DELETE_SUCCESS = 0;
    final static int DELETE_FAIL = 1;
    final static int LIST_ITEM_01 = 2;
    /**
     * These two codes are the ones handleMessage acts on; msg.obj carries the adapter position as
     * an Integer.
     */
    final static int SHOW_DELETE_BUTTON = 3;
    final static int HIDE_DELETE_BUTTON = 4;

    private SlideCutListView mAlarmSoundList;
    private String deviceID;
    private Button btnUploadSound;
    
    /**
     * Holds the holder of the row most recently built or recycled by the adapter; each getView
     * call overwrites it.
     */
    ViewHolder mHolder = null;
    private MyHandler mHandler = new MyHandler(this);
    
    /**
     * Position of the selected tone; starts at 0, matching the check that getView shows on row 0,
     * and removeItem refuses slides on this row.
     */
    private int selectPosition = 0;

    static class MyHandler extends Handler {
        /**
         * Weak so that queued messages do not keep a destroyed activity reachable.
         */
        WeakReference dActivity;

        public MyHandler(DevAlarmSoundActivity activity) {
            dActivity = new WeakReference(activity);
        }

        /**
         * After clear, get returns null and handleMessage drops every later message.
         */
        final void release() {

            if (dActivity != null && dActivity.get() != null) {
                dActivity.clear();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null after release or collection, in which case the message is ignored.
            DevAlarmSoundActivity activity = (DevAlarmSoundActivity) dActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    public static final class ViewHolder {
        public TextView txtSoundTitle;
        public TextView txtSoundTime;
        public ImageButton imgBtnAlarmSound;
        public ImageButton imgBtnCheck;
        public Button btnDelete;
        final DevAlarmSoundActivity activity;

        public ViewHolder(DevAlarmSoundActivity hostActivity) {
            activity = hostActivity;
        }
    }

    public void handleMessage(Message msg) {
        // The position is unboxed before the switch, so each message sent here needs an Integer
        // obj, as removeItem's messages have.
        int position = (Integer) msg.obj;
        switch (msg.what) {
        case SHOW_DELETE_BUTTON:
        	// The list's children cover only visible rows, so the adapter position is shifted:
        	// position 5 with first visible 3 gives child 2.
        	int showed_position=position-mAlarmSoundList.getFirstVisiblePosition();
        	   View view_show = mAlarmSoundList.getChildAt(showed_position);
               // The tag is the ViewHolder stored by SoundListAdapter.getView.
               ViewHolder tag = (ViewHolder) view_show.getTag();
               tag.btnDelete.setVisibility(View.VISIBLE);
        	break;
        case HIDE_DELETE_BUTTON:
        	int hided_position=position-mAlarmSoundList.getFirstVisiblePosition();
        	View view_hide = mAlarmSoundList.getChildAt(hided_position);
            ViewHolder holder = (ViewHolder) view_hide.getTag();
            holder.btnDelete.setVisibility(View.GONE);
        	break;
        default:
            break;
        }
    }
    
    public static class SoundListAdapter extends BaseAdapter {
        final DevAlarmSoundActivity activity;

        private LayoutInflater mInflater;

        private String[] soundTitle;
        private int[] soundTime;

        public SoundListAdapter(DevAlarmSoundActivity activity, Context context) {
            this.activity = activity;
            
            // The int is appended by string concatenation, so a label of Sound yields Sound1 and
            // Sound2.
            soundTitle = new String[]{activity.getString(R.string.sound)+1, activity.getString(R.string.sound)+2};
            soundTime = new int[2];

            mInflater = LayoutInflater.from(context);

            // Fills soundTime, which must have at least as many entries as soundTitle because
            // getCount uses the titles.
            updateDeviceData();
        }

        protected void updateDeviceData() {
            soundTime[0] = 10;
            soundTime[1] = 10;
        }

        public int getCount() {
            return soundTitle.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ResourceAsColor")
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
            	activity.mHolder = new ViewHolder(activity);
                convertView = mInflater.inflate(R.layout.item_sound_list, null);
                activity.mHolder.txtSoundTitle = (TextView) convertView.findViewById(R.id.txt_sound_title);
                activity.mHolder.txtSoundTime = (TextView) convertView.findViewById(R.id.txt_sound_time);
                activity.mHolder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
                activity.mHolder.txtSoundTitle.setText(soundTitle[position]);
                activity.mHolder.txtSoundTime.setText(String.valueOf(soundTime[position]));
                // Only row 0 looks up and shows its check button, matching the initial
                // selectPosition of 0; other holders keep imgBtnCheck null.
                if(position==0){
                	activity.mHolder.imgBtnCheck = (ImageButton) convertView.findViewById(R.id.imgbtn_check);
                	activity.mHolder.imgBtnCheck.setVisibility(View.VISIBLE);
                }
                convertView.setTag(activity.mHolder);
            } else {
            	activity.mHolder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
    }

    @Override
    public boolean removeItem(boolean isTouch, int position) {
    	
    	if(position== selectPosition){
    		return false;
    	}
    	Message msg ;
    	if(isTouch){
    		msg = mHandler.obtainMessage(SHOW_DELETE_BUTTON, position);
    	}else{
    		msg = mHandler.obtainMessage(HIDE_DELETE_BUTTON, position);
    	}
    	
    	// The row change is posted, so it happens when the handler runs the message, not inside
    	// this callback.
    	mHandler.sendMessage(msg);
    	return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_alarm_sound);

        mAlarmSoundList = (SlideCutListView) findViewById(R.id.alarm_sound_list);
        mAlarmSoundList.setRemoveListener(this);

        btnUploadSound = (Button) findViewById(R.id.btnUploadSound);
        btnUploadSound.setVisibility(View.VISIBLE);
        // Clicks go to this activity's onClick, which hands the others to the base class.
        btnUploadSound.setOnClickListener(this);
        deviceID = getIntent().getStringExtra("device-id");
        mAlarmSoundList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // picked: the camera plays this sound (Alarmtone 1, 2) and the check moves to it
                selectPosition = position;
                // app is inherited from the base class; when it has no service only the check mark
                // moves.
                TransmitStreamService svc = app.getTransmitStreamService();
                if (svc != null) {
                    // The service takes a 1-based tone number, so row 0 sends 1 and row 1 sends 2.
                    svc.setYelp(position + 1);
                }
                // Walks only the visible children; INVISIBLE keeps the hidden check's space in
                // each row's layout.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).findViewById(R.id.imgbtn_check).setVisibility(parent.getChildAt(i) == view ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnUploadSound) {
            // Passes the same device id on so the recorder works on this device.
            startActivity(new Intent(this, RecordSoundActivity.class).putExtra("device-id", deviceID));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so any message still queued finds no activity.
        mHandler.release();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter on every resume, so the rows are inflated again each time the screen
        // returns.
        SoundListAdapter soundListAdapter = new SoundListAdapter(this, this);
        mAlarmSoundList.setAdapter(soundListAdapter);

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void transmitEvent(TransmitEvent e) {
        // Only logs the command code and the Ret parameter of the event's attached package.
        SSPPackage attach = e.getAttach();
        dbg.d("Command_Param:" + attach.getTransmitCmdCode() + "   Ret:" + attach.getParam("Ret"));
    }
}
