/*
 * Shows the recorded events of one day on a remote device as a pull-to-refresh grid, and lets the
 * user lock, delete, download and play them, or format the device's card. Requests go out through
 * TransmitStreamService. Its replies arrive in transmitEvent, are posted as messages to mHandler,
 * and are handled in handleUiMessage and handleTransmitACK. Day-event lists are cached per date in
 * eventName and turned into rows by EventListAdapter, whose selected and downloading names drive
 * the footer buttons and mState. A download opens a local file in the POE_Event folder and a
 * background thread writes the chunks it pulls from the service; progress messages add up the size
 * until it reaches the reported length, and then the file is renamed so the row shows as
 * downloaded.
 */
package com.zaldefen.ulife.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.media.MediaStreamer.EventVideo;
import com.zaldefen.ulife.media.SSPPackage;
import com.zaldefen.ulife.media.SSPPackage.ALARM_TYPE;
import com.zaldefen.ulife.media.SSPPackage.RECORD_TYPE;
import com.zaldefen.ulife.media.TransmitCommand;
import com.zaldefen.ulife.media.TransmitEvent;
import com.zaldefen.ulife.media.TransmitStreamService;
import com.zaldefen.ulife.media.TransmitStreamService.ConnectSuccessListener;
import com.zaldefen.ulife.media.TransmitStreamService.TransmitEventListener;
import com.zaldefen.widget.MarqueeTextView;
import com.zaldefen.widget.PullToRefreshBase.OnRefreshListener;
import com.zaldefen.widget.PullToRefreshGridView;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EventListActivity extends BaseTitleBarActivity implements OnItemClickListener, ConnectSuccessListener,
        TransmitEventListener, OnRefreshListener {

	/**
	 * Message codes handled by handleUiMessage. Success, timeout and error are posted by
	 * transmitEvent; update-download and stop-download are posted from the writer thread.
	 */
	private static final int MSG_TRANSMIT_SUCCESS = 0x01;
	private static final int MSG_UPDATE_DOWNLOAD = 0x09;

	private static final int MSG_TRANSMIT_TIMEOUT = 0x07;
	private static final int MSG_TRANSMIT_ERROR = 0x08;
	private static final int MSG_STOP_DOWNLOAD = 0x1111;

	/**
	 * Day key in yyyyMMdd form, used to index eventName and sent with day-event requests. It is
	 * static, so it survives across instances of this activity; onBackPressed resets it to null so
	 * that the next onResume falls back to today.
	 */
	public static String date = null;

	private TextView txtNoneVideo = null;
	PullToRefreshGridView eventList = null;
	Button btnLock = null;
	Button btnDelete = null;
	Button btnFooterMid = null;

	private boolean editable = true;
	private EventListAdapter adapter = null;
	/**
	 * When false, the next GetDataTask skips its own getDayEvent request. Lock and format set it
	 * to false because their ACK handlers request the day list themselves. onPostExecute sets it
	 * back to true.
	 */
	protected boolean needLoadEvents = true;
	View mProgressView;
	/**
	 * Cache from a date key to the list of event file names received for that day. onRefresh
	 * removes the current date's entry, and a successful format clears all of it.
	 */
	Map eventName;
	TransmitStreamService transmitService;
	/**
	 * Total length of the file being downloaded, taken from the first chunk that reports a
	 * non-zero length; 0 means it is not known yet. The writer thread and the UI thread both use
	 * it.
	 */
	int fileLength;

	/**
	 * Loop flag for the writer thread: set to true just before the thread starts and to false by
	 * stopDownload.
	 */
	boolean writing = true;
	DataOutputStream dataOutStream;
	private String Transmit_ACK = null;
	private Dialog dialog;
	private File videoFile;
	private String fileDownloadIng;
	/**
	 * Bytes counted so far for the current download, summed from the dataSize of each progress
	 * message. Together with fileLength it sets the row's progress bar.
	 */
	int videoSize;
	private View mBtnCtrlActionBar;
	private Thread writeThread;
	/**
	 * Time at which the download ACK started the writer thread; the 60-second stream timeout in
	 * writeVideo is measured from it.
	 */
	long startDownload;
	int writenumber;
	/**
	 * Download state of the selected row, kept in step by getView, updateFooterState and the
	 * download steps; lock and delete are refused while it is DOWNLOADING.
	 */
	DownloadState mState = DownloadState.DEFAULT;

	/**
	 * Writer thread body. It polls the service for EventVideo chunks and appends each one to
	 * dataOutStream, which createFileTest opened, then posts the chunk's dataSize to the UI thread
	 * so updataDownload can track progress and detect completion.
	 */
	private Runnable writeVideo = new Runnable() {
		public void run() {
			dbg.d("writeVideo start");
			writenumber = 0;
			// Spins until stopDownload clears writing. A null item just loops again.
			while (writing) {
				EventVideo item = transmitService.getEventVideo();
				if (item != null) {
					byte[] newData = item.getData();
					dbg.d("newData:"+newData);
					if (newData != null) {
						try {
							// Adopts the length from the first chunk that carries one. After that
							// fileLength stays fixed until stopDownload or a new download resets
							// it to 0.
							if (fileLength == 0 && item.getFileLength() != 0) {
								fileLength = item.getFileLength();
							}
							// A chunk that arrives before any length is known is not written and
							// not counted.
							if (fileLength != 0) {
								int dataSize = item.getDataSize();
								dataOutStream.write(newData);
								dbg.d("\u5199\u5165sd\u5361\u89c6\u9891\u5927\u5c0f\uff1a" + newData.length + ",  dataSize:" + dataSize + "  writeNum:" + writenumber++);
								// Progress uses the chunk's reported dataSize, not newData.length;
								// updataDownload compares the running sum with fileLength.
								Message.obtain(mHandler, MSG_UPDATE_DOWNLOAD, dataSize).sendToTarget();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// A chunk without data more than 60 s after startDownload ends the
						// download through MSG_STOP_DOWNLOAD, so stopDownload runs on the
						// handler's thread.
						if (System.currentTimeMillis() - startDownload > 60 * 1000) { //下载流超时
							toast(R.string.stream_get_video_timeout);
							sendEmptyMessage(MSG_STOP_DOWNLOAD);
						}
					}
				}
			}
		}
	};

	/**
	 * DEFAULT maps to the download button, DOWNLOADING to cancel, and DOWNLOADED to play.
	 */
	enum DownloadState {
		DEFAULT, DOWNLOADING, DOWNLOADED
	}

	/**
	 * One grid row, filled by updateEventData from the event file name. name is the key compared
	 * against the adapter's selected and downloading.
	 */
	static class EventElement {
		String date;
		String recordType;
		String alarmType;
		String recordSize;
		boolean locked;
		String name;
		boolean downloaded;
		boolean isPicture;
		boolean isVideo;

		EventElement(EventListActivity activity) {
		}

	}

	/**
	 * Row views cached in the convertView tag. position and parantView let updateFooterState
	 * select the row and uncheck the others when its radio button is clicked.
	 */
	public static final class ViewHolder {
		public RelativeLayout layoutDayEvent;
		public RadioButton radioButton;
		public ImageView imgLock;
		public ImageView imgMedia;
		public MarqueeTextView txtEventType;
		public MarqueeTextView txtDate;
		public MarqueeTextView txtAlarmType;
		public MarqueeTextView txtDuration;
		public ProgressBar progreBar;

		public ViewGroup parantView;
		public int position;

		public ViewHolder(EventListActivity activity) {

		}
	}

	/**
	 * 事件列表适配器
	 */
	public static class EventListAdapter extends BaseAdapter {
		final EventListActivity activity;

		/**
		 * Both hold an event file name, with the string "none" meaning no selection or no active
		 * download. Callers compare against that literal.
		 */
		String selected = "none";
		String downloading = "none";

		/**
		 * Rows in display order, newest file name first, because updateEventData walks the name
		 * list backwards.
		 */
		private ArrayList evts = new ArrayList();

		private boolean editable;

		public EventListAdapter(EventListActivity activity) {
			super();
			this.activity = activity;
			updateEventData();
		}

		/**
		 * Builds the alarm text shown under a row. It is empty for a picture not from an event
		 * record, for a manual-record video, and for a file that is neither picture nor video;
		 * every other case reads "Sound" for an event record with AUDIO_MOTION and "Motion"
		 * otherwise.
		 */
		private String getAlarmType(int eventType, char extType, boolean isPic, boolean isVideo) {
			String alarmType = "";


			// The record and alarm types are lower-case letters in the file name, mapped to enum
			// indexes from 'a'; for example 'c' - 'a' gives 2.
			RECORD_TYPE record = RECORD_TYPE.getValue(eventType - 'a');
			if (isPic&&RECORD_TYPE.EVENT_RECORD!=record) {//图片
				alarmType = "";
			}else if (isVideo&&RECORD_TYPE.MANUAL_RECORD==record) {//手动类型
				alarmType = "";
			}else if(!isPic&&!isVideo){//空形容
				alarmType = "";
			}else{ //事件类型
				ALARM_TYPE event= ALARM_TYPE.getValue(extType - 'a');
				if (RECORD_TYPE.EVENT_RECORD == record&&ALARM_TYPE.AUDIO_MOTION==event) {
					alarmType = "Sound";
				} else {
					alarmType = "Motion";
				}
			}

			return alarmType;
		}

		/**
		 * Maps the record-type letter to a localized label. Event and schedule records get
		 * different labels for pictures and videos, manual records get one label for both, and
		 * anything else falls back to the general label.
		 */
		private String getRecordType(char eventType, boolean isPic, boolean isVideo) {
			switch (RECORD_TYPE.getValue(eventType - 'a')) {
			case EVENT_RECORD:
				if (isPic) {
					return activity.getString(R.string.event);
				}
				if (isVideo) {
					return activity.getString(R.string.record_type_event);
				}
				break;
			case SCHEDULE_RECORD:
				if (isPic) {
					return activity.getString(R.string.regular_timed);
				}
				if (isVideo) {
					return activity.getString(R.string.regular_record);
				}
				break;
			case MANUAL_RECORD:
				return activity.getString(R.string.manual);
			}
			return activity.getString(R.string.general);
		}

		/**
		 * A download counts as completed when its renamed local copy exists. The second check uses
		 * the lock-toggled name because the lock digit on the device may have changed since the
		 * file was saved.
		 */
		private boolean isDownloadCompleted(String fileName) {
			// Every '.' becomes "s.", so "x.mp4" is looked up as "xs.mp4", the name renameFile
			// gives a finished download.
			String fileRename = fileName.replace(".", "s.");
			String _path = AppData.workingPath + "POE_Event" + File.separator + fileRename;
			File temp = new File(_path);
			boolean completed = temp.exists() ? true : false;
			if (!completed) {
				fileRename = changeLockName(fileRename);
				_path = AppData.workingPath + "POE_Event" + File.separator + fileRename;
				temp = new File(_path);
				if (temp.exists())
					completed = true;
			}
			return completed;
		}

		/**
		 * Empties the rows at once; onRefresh uses this before new data arrives.
		 */
		public void clear() {
			evts.clear();
			notifyDataSetChanged();
		}

		/**
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return evts.size();
		}

		/**
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return evts.get(position);
		}

		/**
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取选择项事件名
		 * 
		 * @return 选择项事件名
		 */
		public String getSelection() {
			return selected;
		}

		/**
		 * @see android.widget.ListAdapter#getView(int, View, ViewGroup)
		 */
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parant) {
			// Reuses the row views held in the tag when convertView is recycled. Along with
			// drawing the row, it syncs the footer buttons and mState when the row is the selected
			// one.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder(activity);
				convertView = activity.getLayoutInflater().inflate(R.layout.device_event_item, null);
				holder.layoutDayEvent = ((RelativeLayout) convertView.findViewById(R.id.layout));
				holder.radioButton = ((RadioButton) convertView.findViewById(R.id.radio));
				holder.imgMedia = ((ImageView) convertView.findViewById(R.id.img_media_thumbnail));
				holder.imgLock = ((ImageView) convertView.findViewById(R.id.img_event_locked));
				holder.txtEventType = ((MarqueeTextView) convertView.findViewById(R.id.txt_event_type));
				holder.txtDate = ((MarqueeTextView) convertView.findViewById(R.id.txt_date_time));
				holder.txtAlarmType = ((MarqueeTextView) convertView.findViewById(R.id.txt_alarm_type));
				holder.txtDuration = ((MarqueeTextView) convertView.findViewById(R.id.txt_record_duration));
				holder.progreBar = (ProgressBar) convertView.findViewById(R.id.pro_down);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The progress bar appears only on the row whose name equals downloading and that is
			// not yet downloaded.
			EventElement item = (EventElement) evts.get(position);
			// 如果下载条目相同，表示当前正在下载
			if (downloading.equals(item.name)) {

				// 如果已经下载完成，则隐藏进度条
				if (item.downloaded) { // 如果完成，隐藏progress
					holder.progreBar.setVisibility(View.GONE);
				} else {
					// Max is the file length and progress is the byte count so far, both refreshed
					// by notifyDataSetChanged from updataDownload.
					holder.progreBar.setMax(activity.fileLength);
					holder.progreBar.setProgress(activity.videoSize);
					holder.progreBar.setVisibility(View.VISIBLE);
				}

			} else {
				// 如果不是正在下载的条目，隐藏进度条
				holder.progreBar.setVisibility(View.GONE);
			}

			if (editable) {
				holder.radioButton.setVisibility(View.VISIBLE);
			}
			holder.txtEventType.setText(item.recordType);
			holder.txtDate.setText(item.date);
			holder.txtAlarmType.setText(item.alarmType);
			holder.txtDuration.setText(item.recordSize);

			if (item.locked)
				holder.imgLock.setVisibility(View.VISIBLE);
			else
				holder.imgLock.setVisibility(View.GONE);

			// 如果事件已经下载，使用已下载的背景和颜色
			if (item.downloaded) {
				holder.layoutDayEvent.setBackgroundResource(R.drawable.item_download);
				holder.txtEventType.setTextColor(Color.WHITE);
				holder.txtDate.setTextColor(Color.WHITE);
				holder.txtAlarmType.setTextColor(Color.WHITE);
				holder.txtDuration.setTextColor(Color.WHITE);
				
				holder.imgMedia.setBackgroundResource(R.drawable.ic_media_download);
				holder.imgLock.setBackgroundResource(R.drawable.ic_event_locked);
			} else {
				holder.layoutDayEvent.setBackgroundResource(R.drawable.ab_item_selector);
				holder.txtEventType.setTextColor(R.color.color_tittle);
				holder.txtDate.setTextColor(R.color.color_tittle);
				holder.txtAlarmType.setTextColor(R.color.color_tittle);
				holder.txtDuration.setTextColor(R.color.color_tittle);
				
				holder.imgMedia.setBackgroundResource(R.drawable.ic_media_normal);
				holder.imgLock.setBackgroundResource(R.drawable.ic_event_locked_normal);
			}

			// equalsName also matches the lock-toggled name, so a selection survives a refresh in
			// which the lock digit flipped; selected is then rewritten to the row's current name.
			if (activity.equalsName(selected, item.name)) {
				if (item.downloaded) {
					activity.btnFooterMid.setText(R.string.play);
					activity.mState = DownloadState.DOWNLOADED;
				} else if (downloading.equals(item.name)) {
					activity.btnFooterMid.setText(R.string.cancel);
					activity.mState = DownloadState.DOWNLOADING;
				} else {
					activity.btnFooterMid.setText(R.string.dowmload);
					activity.mState = DownloadState.DEFAULT;
				}

				if (item.locked) {
					activity.btnLock.setText(R.string.unlock);
				} else {
					activity.btnLock.setText(R.string.lock);
				}
				selected = item.name;
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}

			if (item.isPicture) {
				holder.txtDuration.setVisibility(View.INVISIBLE);
			} else {
				holder.txtDuration.setVisibility(View.VISIBLE);
			}

			holder.parantView = parant;
			holder.position = position;
			// The activity's onClick routes R.id.radio to updateFooterState, which reads the
			// holder and item back from these tags.
			holder.radioButton.setOnClickListener(activity);
			holder.radioButton.setTag(R.id.holder, holder);
			holder.radioButton.setTag(R.id.item, item);
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		/**
		 * 设置可编辑
		 * 
		 * @param edit
		 *            如果可编辑为true
		 */
		public void setEnableEdit(boolean edit) {
			editable = edit;
		}

		/**
		 * 设置选择项
		 * 
		 * @param position
		 *            选择项
		 */
		public void setSelection(int position) {
			// Stores the name of the row, not its index, so the selection stays on the same event
			// when rows are rebuilt.
			selected = ((EventElement) evts.get(position)).name;
		}

		/**
		 * 更新事件数据
		 */
		protected void updateEventData() {
			// Rebuilds all rows from eventName for the current date. The first notify clears the
			// grid, and the last one shows the new rows.
			evts.clear();
			notifyDataSetChanged();

			// If no list is cached for the date, length stays 0 and the grid is left empty.
			ArrayList names = (ArrayList) this.activity.eventName.get(EventListActivity.date);
			int length = 0;

			if (names != null)
				length = names.size();
			// k runs from the last name down to the first, so rows appear in reverse of the
			// received order.
			int k = length - 1;
			for (int i = 0; i < length; i++, k--) {
				EventElement evt = new EventElement(activity);
				String name = (String) names.get(k);
				// Reads the name by fixed positions: 0-13 are yyyyMMddHHmmss, 14 is the lock digit
				// ('1' means locked), 15 and 16 are the record and alarm letters, and 17-20 are a
				// four-digit duration.
				int typeNumber=name.charAt(14) - 48;
				char recordType = name.charAt(15);
				char extType = name.charAt(16);
				
				// For example "0125" gives 125, which splits into 2 and 5 and is shown as "02:05".
				int duration = Integer.valueOf(name.substring(17, 21));
				int durationHour = duration / 60;
				int durationMinute = duration % 60;

				evt.name = name;
				evt.downloaded = isDownloadCompleted(name);
				evt.date = String.format("%s/%s/%s  %s:%s:%s", name.substring(0, 4), name.substring(4, 6),
						name.substring(6, 8), name.substring(8, 10), name.substring(10, 12), name.substring(12, 14));
				evt.locked = (typeNumber == 1);
				evt.isPicture = name.endsWith(".jpg");
				evt.isVideo = isVideo(name);
				
				evt.recordType = getRecordType(recordType, evt.isPicture, evt.isVideo);
				dbg.i("record: " + evt.recordType);
				evt.alarmType = getAlarmType(recordType, extType, evt.isPicture, evt.isVideo);
				dbg.i("alarm: " + extType + " , " + evt.alarmType);
				evt.recordSize = String.format("%02d:%02d", durationHour, durationMinute);
				evts.add(evt);
			}
			notifyDataSetChanged();

		}
	}

	/**
	 * Background half of a pull-to-refresh. It only sends the day-event request and waits; the
	 * rows themselves are filled when the day-event ACK reaches handleTransmitACK.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Void> {
		final EventListActivity activity;

		GetDataTask(EventListActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {

			dbg.w("refresh data... loading isHandRefresh:" + this.activity.needLoadEvents);
			if ((this.activity.transmitService != null) && (this.activity.needLoadEvents)) {
				this.activity.transmitService.getDayEvent(EventListActivity.date);
			}
			try {
				// Holds the task open for 2 s before onPostExecute, whatever the request did.
				Thread.sleep(2000L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			dbg.w("still loading data.");
			this.activity.needLoadEvents = true;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			dbg.w("before loading data");

			if (activity.mProgressView != null) {
				activity.mProgressView.setVisibility(View.GONE);
			}
			// The footer buttons stay disabled until onRefreshCancle re-enables them when a reply,
			// timeout or error ends the refresh.
			btnLock.setEnabled(false);
			btnFooterMid.setEnabled(false);
			btnDelete.setEnabled(false);
			super.onPreExecute();
		}

	}

	/**
	 * Wires up the title bar, the grid and the footer buttons. eventName must exist before the
	 * adapter is built, because the adapter constructor reads it through updateEventData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_event);
		((RelativeLayout) findViewById(R.id.layout_event)).addView(this.barView);

		this.txtTitle.setVisibility(View.GONE);
		this.btnCalendar.setVisibility(View.VISIBLE);
		this.txtRight.setVisibility(View.VISIBLE);
		this.txtRight.setOnClickListener(this);
		this.txtRight.setText(R.string.edit);

		this.eventList = ((PullToRefreshGridView) findViewById(R.id.gv));
		this.txtNoneVideo = ((TextView) findViewById(R.id.txt_banner));

		this.btnLock = ((Button) findViewById(R.id.btn_dev_event_left));
		this.btnFooterMid = ((Button) findViewById(R.id.btn_dev_event_middle));
		this.btnDelete = ((Button) findViewById(R.id.btn_dev_event_right));

		this.eventName = new HashMap();
		this.adapter = new EventListAdapter(this);
		this.adapter.setEnableEdit(this.editable);

		GridView gridView = (GridView) this.eventList.getRefreshableView();
		gridView.setAdapter(this.adapter);
		this.eventList.setOnRefreshListener(this);

		gridView.setOnItemClickListener(this);

		this.mProgressView = findViewById(android.R.id.empty);
	}

	/**
	 * Unregisters so the service no longer delivers events to this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbg.d("onDestroy");
		if (this.transmitService != null)
			this.transmitService.removeTransmitEnventListener(this);
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View v) { // left === lock middle === download right ===
									// delete
		super.onClick(v);

		// One handler serves the title bar, the clear dialog, the row radio buttons and the three
		// footer buttons.
		switch (v.getId()) {
		case R.id.btn_event_list_options:
			toast("btnOptions on click");
			break;
		case R.id.btn_calendar:
			// Leaving for the calendar ends any running download and unregisters from the service
			// first.
			if (!this.adapter.downloading.equals("none")) // 切换视图时停止下载
				stopDownload();
			if (this.transmitService != null)
				this.transmitService.removeTransmitEnventListener(this);
			Intent intent = new Intent(this, EventCalendarActivity.class);
			// The "id" extra this activity was started with is passed to the calendar as "did".
			intent.putExtra("did", getIntent().getStringExtra("id"));
			startActivity(intent);
			break;
		case R.id.txt_right:

			// While the right-hand text reads the clear label, a tap switches edit mode off;
			// otherwise it asks for confirmation to format the device.
			if (this.txtRight.getText().equals(getString(R.string.clear))) {
				this.txtRight.setText(R.string.edit);
				this.editable = false;
				this.adapter.setEnableEdit(this.editable);
				this.adapter.notifyDataSetChanged();
			} else
				showClearAllDialog();
			break;
		case R.id.btn_dlg_commit: // 确认清空
			// Formats the device's card. needLoadEvents is set to false because the format ACK
			// requests the day list itself.
			this.dialog.cancel();
			this.transmitService.formatDevTF();
			this.needLoadEvents = false;
			onRefresh();
			break;
		case R.id.btn_dlg_cancel: // 取消清空
			this.dialog.cancel();
			break;
		case R.id.btn_return:
			onBackPressed();
			break;
		case R.id.radio: // 单选按钮的选择处理
			updateFooterState(v);
			break;
		case R.id.btn_dev_event_left: // 锁定事件
			toggleLockState();
			break;
		case R.id.btn_dev_event_middle: // 下载/播放
			onFooterMiddleButtonClick();
			break;
		case R.id.btn_dev_event_right: // 删除事件
			deleteEvent();
		}
	}

	/**
	 * The button's current text decides the action: the download label starts a download, the play
	 * label opens the local file, and anything else cancels the active download.
	 */
	private void onFooterMiddleButtonClick() {

		String selection = this.adapter.getSelection();
		dbg.d("\u5c06\u8981\u4e0b\u8f7d\u7684\u4e8b\u4ef6\uff1a" + selection);

		if (selection.equals("none")) {
			toast(R.string.none_event_select);
		} else {
			String btnTxt = this.btnFooterMid.getText().toString();
			if (btnTxt.equals(getString(R.string.dowmload))) { // 下载

				// Only one download may run at a time, tracked by adapter.downloading.
				if (!this.adapter.downloading.equals("none")) {
					toast(R.string.another_event_downloading);
				} else {
					this.fileDownloadIng = selection;
					this.adapter.downloading = this.fileDownloadIng;
					// Progress counters are reset before the request, so fileLength is taken again
					// from the new stream's first chunk.
					this.fileLength = 0;
					this.videoSize = 0;
					this.adapter.notifyDataSetChanged();
					this.btnFooterMid.setText(R.string.cancel);
					this.transmitService.setStartDownload(true);
					this.transmitService.downloadEvent(this.fileDownloadIng);
					mState = DownloadState.DOWNLOADING;
				}
			} else if (btnTxt.equals(getString(R.string.play))) { // 播放视频
				playMedia(selection);
			} else { // 取消下载
				stopDownload();
				this.transmitService.stopDownloadEvent(this.fileDownloadIng);
				this.btnFooterMid.setText(R.string.dowmload);
				this.mState = DownloadState.DEFAULT;
				deleteLocalFile(fileDownloadIng);
			}
		}

	}

	// 停止下载
	private void stopDownload() {
		// Clears the progress state and the downloading mark, then stops the writer loop and
		// closes the output stream. Every end path of a download calls it: cancel, completion,
		// timeout, failed ACK, leaving the screen and deleting the event.
		this.fileLength = 0;
		this.videoSize = 0;
		this.adapter.downloading = "none";
		this.adapter.notifyDataSetChanged();
		// writing is cleared first so that the writer loop exits on its next pass; the interrupt
		// ends a thread that is blocked.
		writing = false;
		if (this.transmitService != null)
			this.transmitService.setStartDownload(false);
		if (this.writeThread != null) {
			this.writeThread.interrupt();
		}
		try {
			if (dataOutStream != null) {
				dataOutStream.flush();
				dataOutStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 删除本地文件
	private void deleteLocalFile(String fileName) {
		// With a name, deletes that event's renamed local copy; with null, deletes the POE_Event
		// folder itself, which is the path a successful format takes.
		String _path = AppData.workingPath + "POE_Event";
		File folderFile = new File(_path);
		if (fileName != null) {
			// Maps the name to the completed-download form, for example "x.jpg" to "xs.jpg".
			fileName = fileName.replace(".", "s.");
			if (!folderFile.exists()) {
				folderFile.mkdirs();
			}
			File file = new File(folderFile, fileName);
			// The file is removed only when its resolved path lies inside the folder.
			if (isInFolder(folderFile, file)) {
				file.delete();
			}
		} else {
			folderFile.delete();
		}
	}

	/**
	 * Compares canonical paths with a separator appended, so "/w/POE_Event/a.mp4" passes while
	 * "/w/POE_EventX/a.mp4" and names that climb out through ".." do not. Any IOException gives
	 * false.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void playMedia(String filename) {

		String fileRealName = filename.replace(".", "s.");

		String _path = AppData.workingPath + "POE_Event" + File.separator + fileRealName;
		File file = new File(_path);
		dbg.d("path:"+_path);
		// When the renamed copy is missing, it falls back to the lock-toggled name, matching
		// isDownloadCompleted.
		if (!file.exists()) {
			fileRealName = changeLockName(fileRealName);
			_path = AppData.workingPath + "POE_Event" + File.separator + fileRealName;
			file = new File(_path);
		}
		// The viewer is not started unless the file resolves inside POE_Event.
		if (!isInFolder(new File(AppData.workingPath + "POE_Event"), file)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (fileRealName.endsWith(".jpg")) {// 视频或图片
			intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
		} else if (fileRealName.endsWith(".mp4")) {
			intent.setDataAndType(Uri.fromFile(file), "video/mp4");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "*/*");
		}
		startActivity(intent);
	}

	/**
	 * True when a equals b or equals b with its lock digit toggled. a must be non-null.
	 */
	final boolean equalsName(String a, String b) {
		return (a.equals(b)) || (a.equals(changeLockName(b)));
	}

	/**
	 * Toggles the character at index 14 between '0' and '1'. charAt gives the char code, so '0'
	 * (48) becomes (48+1)%2 = 1 and is written back as '1', while '1' (49) becomes 0 and is
	 * written back as '0'.
	 */
	public static String changeLockName(String fileName) {

		if (fileName.length() >= 14) {
			// 第15位字符在'0'与'1'之间切换
			Integer lockID = Integer.valueOf(fileName.charAt(14));
			int temp = (lockID + 1) % 2;
			StringBuffer strF = new StringBuffer(fileName);
			strF.setCharAt(14, (char) (temp + 48));
			strF.toString();
			return strF.toString();
		}
		return fileName;
	}

	/**
	 * Sends lock or unlock according to the button's current text, flips that text at once, and
	 * starts a refresh. The lock ACK then asks for the day list again.
	 */
	private void toggleLockState() {

		if (mState == DownloadState.DOWNLOADING) {
			toast(R.string.deleteing);
			return;
		}
		String fileLockIng = this.adapter.getSelection();
		if (fileLockIng.equals("none")) {
			toast(R.string.none_event_select);
		} else {
			dbg.d("FileName:" + fileLockIng);
			if (this.btnLock.getText().equals(getString(R.string.lock))) {
				this.transmitService.lockEvent(true, fileLockIng);
				this.btnLock.setText(R.string.unlock);
			} else if (this.btnLock.getText().equals(getString(R.string.unlock))) {
				this.transmitService.lockEvent(false, fileLockIng);
				this.btnLock.setText(R.string.lock);
			}
			// The refresh skips its own request, because a successful lock ACK sends getDayEvent.
			this.needLoadEvents = false;
			onRefresh();
		}
	}

	/**
	 * Selects the row whose radio button was tapped and sets the lock label, the middle button and
	 * mState from the row's lock, download and downloading state.
	 */
	public void updateFooterState(View v) {
		ViewHolder holder = (ViewHolder) v.getTag(R.id.holder);
		EventElement item = (EventElement) v.getTag(R.id.item);
		if ((holder != null) && (item != null)) {
			this.adapter.setSelection(holder.position);
			// Unchecks every visible radio button before checking v, because recycled rows are not
			// redrawn here.
			uncheckItems(holder.parantView, holder.position);
			((RadioButton) v).setChecked(true);
			this.btnLock.setText(item.locked ? R.string.unlock : R.string.lock);
			if (item.downloaded) {
				this.btnFooterMid.setText(R.string.play);
				this.mState = DownloadState.DOWNLOADED;
			} else if (this.adapter.downloading.equals(item.name)) {
				this.btnFooterMid.setText(R.string.cancel);
				this.mState = DownloadState.DOWNLOADING;
			} else {
				this.btnFooterMid.setText(R.string.dowmload);
				this.mState = DownloadState.DEFAULT;
			}
		}
	}

	/**
	 * Walks only the grid's current child views, each of which is expected to be a row ViewGroup;
	 * checked just guards against a negative position.
	 */
	private void uncheckItems(ViewGroup grp, int checked) {
		if ((checked < 0) || (grp == null) || (grp.getChildCount() < 1)) {
			return;
		}
		for (int i = 0, count = grp.getChildCount(); i < count; i++) {
			ViewGroup child = (ViewGroup) grp.getChildAt(i);
			RadioButton rb = (RadioButton) child.findViewById(R.id.radio);
			if ((rb != null) && (rb.isChecked()))
				rb.setChecked(false);
		}
	}

	/**
	 * Refused while the selection is downloading. Otherwise it stops a download of the same event,
	 * asks the device to delete the event, removes the local copy and refreshes the list.
	 */
	private void deleteEvent() {

		if (mState == DownloadState.DOWNLOADING) {
			toast(R.string.deleteing);
			return;
		}
		String fileDeletingName = this.adapter.getSelection();
		if (fileDeletingName == "none") {
			toast(R.string.none_event_select);
		} else {
			// equalsName also catches the download when the selected name differs from it only in
			// the lock digit.
			if (equalsName(fileDeletingName, this.adapter.downloading)) {
				stopDownload();
			}
			this.transmitService.deleteEvent(fileDeletingName);
			deleteLocalFile(fileDeletingName);
			// The delete ACK requests the list again as well and clears the selection.
			this.needLoadEvents = true;
			onRefresh();
		}
	}

	/**
	 * Opens dataOutStream on POE_Event/fileName under the remote name, creating the folder if
	 * needed. It leaves dataOutStream null when the path escapes the folder or the file cannot be
	 * opened; handleTransmitACK checks for that null.
	 */
	public void createFileTest(String fileName) {
		dbg.d("fileName:" + fileName);
		String _path = AppData.workingPath + "POE_Event";
		File folderFile = new File(_path);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		this.videoFile = new File(folderFile, fileName);
		if (!isInFolder(folderFile, this.videoFile)) {
			this.dataOutStream = null;
			return;
		}
		try {
			this.dataOutStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(this.videoFile)));
		} catch (FileNotFoundException e) {
			this.dataOutStream = null;
			e.printStackTrace();
		}
	}

	/**
	 * A timed-out download request stops the download. A timed-out list, lock, delete or format
	 * request ends the refresh with a failure header and a toast.
	 */
	private void handleTransmitTimeOut(SSPPackage pack) {

		dbg.e("\u8d85\u65f6\u7684\u56de\u590d");

		// 响应超时
		int cmd = pack.getAckCommand();
		if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_ACK.CODE) {
			stopDownload();
		} else if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_DAY_EVENT_ACK.CODE
				|| cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_LOCK_ACK.CODE
				|| cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DELETE_ACK.CODE
				|| cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_FMT_ACK.CODE) {
			onRefreshCancle(getString(R.string.get_datetime_event_fail));
			toast(R.string.timeout);
		}
	}

	/**
	 * 接受完数据包的处理该方法
	 */
	public void handleTransmitACK(SSPPackage pack) {	
		// Handles a reply by its command code, with a Ret value of 1 meaning success. Lock, delete
		// and format successes each request the day list again, and that reply rebuilds the rows.
		int cmd = pack.getTransmitCmdCode();
		int nret = pack.getIntegerParam("Ret");
		dbg.d("\u6210\u529f\u56de\u590d\u7684\u547d\u4ee4==> nCmd:" + cmd + ",  nRet:" + nret);
		// 获取日期下的事件列表
		if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_DAY_EVENT_ACK.CODE) {
			if (nret == 1) { // 成功

				// 事件名以"|"分隔
				String fileName = pack.getString("Day");

				if (fileName != null) {
					this.txtNoneVideo.setVisibility(View.GONE);
					ArrayList evtsName = new ArrayList();
					// Each name must be followed by "|": "a|b|" yields [a, b], and the final i = 4
					// ends the loop.
					for (int i = 0; i < fileName.length();) {
						int k = fileName.indexOf("|", i);
						String event = fileName.substring(i, k);
						i = k + 1;
						evtsName.add(event);
					}
					this.eventName.put(date, evtsName);
					// The adapter reads the list just cached under date.
					this.adapter.updateEventData();
					onRefreshCancle(getString(R.string.get_datetime_event_succeed));
				}
			} else {
				String errorInfo = pack.getString("ErrorInfo");
				// An invalid-date reply shows the no-video banner and ends the refresh with the
				// success header, as for an empty day.
				if ("Invalid Date".equals(errorInfo)) { // 日期无效
					this.txtNoneVideo.setVisibility(View.VISIBLE);
					errorInfo = getString(R.string.get_datetime_event_succeed);
				}
				onRefreshCancle(errorInfo);
			}
		}
		// 视频文件下载ACK
		else if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_ACK.CODE) {

			if (nret == 1) { // 成功
				// 创建本地文件

				createFileTest(this.fileDownloadIng);
				// If the local file cannot be opened, the download is abandoned both here and on
				// the device.
				if (this.dataOutStream == null) { // 本地文件无法创建
					toast(R.string.file_download_fail);
					stopDownload();
					this.transmitService.stopDownloadEvent(this.fileDownloadIng);
					return;
				}
				// Writing starts only after the device has accepted the download. startDownload is
				// set first so that the writer's timeout has a base.
				writing = true;
				startDownload = System.currentTimeMillis();
				this.writeThread = new Thread(this.writeVideo);
				this.writeThread.start();// 将网络上传递的流写入SD卡
			} else {
				String errorInfo = pack.getString("ErrorInfo");
				if ((errorInfo != null) && (errorInfo.equals("File not exist"))) // 录像文件不存在
					toast(R.string.stream_file_not_exist);
				else { // 文件下载失败
					toast(R.string.file_download_fail);
				}
				stopDownload();
			}
		}
		// 锁定事件
		else if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_LOCK_ACK.CODE) {
			// On success the list is reloaded; on failure the refresh ends with the failure text.
			if (nret == 1) // 锁定成功
				this.transmitService.getDayEvent(date);
			else {
				transmitFail(getString(R.string.operating_fail));
			}
		}
		// 删除事件
		else if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DELETE_ACK.CODE) {

			if (nret == 1) {// 删除成功
				this.transmitService.getDayEvent(date);
				// The deleted event can no longer be the selection.
				this.adapter.selected = "none";
			} else {
				transmitFail(getString(R.string.operating_fail));
			}

		} // 格式化
		else if (cmd == TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_FMT_ACK.CODE) {
			System.out.println("nret------------------>" + nret);
			if (nret == 1) {// 格式化成功
				// A format removes everything, so the cached day lists, the calendar's day events
				// and the local folder are all cleared.
				this.transmitService.getDayEvent(date);
				this.eventName.clear();
				EventCalendarActivity.clearDayEvent();
				deleteLocalFile(null);
			} else {
				transmitFail(getString(R.string.operating_fail));
			}

		}

	}
	
	/**
	 * Shows the failure as a toast and as the refresh header; onRefreshCancle also re-enables the
	 * footer buttons.
	 */
	private void transmitFail(String fail) {
		toast(fail);// 锁定/删除失败
		onRefreshCancle(fail);
	}

	/**
	 * Video is decided by extension alone; only .jpg files count as pictures in updateEventData.
	 */
	static boolean isVideo(String fileName) {
		return fileName.endsWith(".mp4") || fileName.endsWith(".ts") || fileName.endsWith(".flv") || fileName.endsWith(".avi");
	}

	/**
	 * 累加已下载的数据量，下载完成时重命名文件
	 */
	private void updataDownload(int dataSize) {

		// Runs on the handler's thread for each written chunk and only while a download is marked.
		// When the sum reaches fileLength, it stops, renames the file to its completed form and
		// rebuilds the rows so the row shows as downloaded.
		if (!this.adapter.downloading.equals("none")) {
			// 数据要累计加上
			this.videoSize += dataSize;
			this.adapter.notifyDataSetChanged();
			// For example, with fileLength 1000 and chunks of 400, 400 and 300, the third message
			// brings videoSize to 1100 and ends the download.
			if ((this.videoSize != 0) && (this.fileLength != 0) && (this.videoSize >= this.fileLength)) {
				dbg.d("\u4e0b\u8f7d\u5b8c\u6210");
				stopDownload();
				renameFile(this.fileDownloadIng);
				this.adapter.updateEventData();
				this.btnFooterMid.setText(R.string.play);
				this.mState = DownloadState.DOWNLOADED;
			}
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the refresh header text, finishes the pull-to-refresh after 500 ms and re-enables the
	 * footer buttons that onPreExecute disabled.
	 */
	private void onRefreshCancle(String str) {
		this.eventList.setHeardText(str);
		// Call onRefreshComplete when the list has been refreshed.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				((GridView) eventList.getRefreshableView()).postInvalidate();

				// 取消刷新事件条目
				eventList.onRefreshComplete();

			}
		}, 500);
		this.btnLock.setEnabled(true);
		this.btnFooterMid.setEnabled(true);
		this.btnDelete.setEnabled(true);
	}

	/**
	 * 处理器记录传输消息
	 * 
	 * @param msg
	 *            the msg
	 */
	protected void handleUiMessage(Message msg) {
		// Runs on mHandler's thread, so the UI and adapter changes made by the helpers happen
		// there rather than on the service or writer threads.
		switch (msg.what) {
		case MSG_TRANSMIT_TIMEOUT:
			handleTransmitTimeOut((SSPPackage) msg.obj);
			break;
		case MSG_UPDATE_DOWNLOAD:
			// The writer thread boxes dataSize as an Integer in obj.
			int dataSize = (Integer) msg.obj;
			updataDownload(dataSize);
			break;
		case MSG_TRANSMIT_SUCCESS:
			dbg.d("\u5904\u7406\u56de\u8986\u7684\u8f6c\u53d1\u547d\u4ee4:");
			handleTransmitACK((SSPPackage) msg.obj);
			break;
		case MSG_TRANSMIT_ERROR:
			String errorInfo = getString(R.string.file_download_fail);
			onRefreshCancle(errorInfo);
			toast(errorInfo);
			break;
		case MSG_STOP_DOWNLOAD:
			stopDownload();
			break;
		}
	}

	/**
	 * Renames POE_Event/name to the "s." form once a download completes, so isDownloadCompleted
	 * and playMedia find it. Both paths must resolve inside the folder.
	 */
	public void renameFile(String videoDownLoadName) {
		String fileRealName = videoDownLoadName;
		String _pathF = AppData.workingPath + "POE_Event";
		String _pathf_file = _pathF + File.separator + fileRealName;
		File file = new File(_pathf_file);
		fileRealName = fileRealName.replace(".", "s.");
		dbg.d("fileName:" + videoDownLoadName + ",  newName:" + fileRealName);
		_pathF = AppData.workingPath + "POE_Event";
		_pathf_file = _pathF + File.separator + fileRealName;
		File file1 = new File(_pathf_file);
		File folderFile = new File(_pathF);
		if (isInFolder(folderFile, file) && isInFolder(folderFile, file1)) {
			file.renameTo(file1);
		}
	}

	/**
	 * 显示清空全部对话框。
	 */
	public void showClearAllDialog() {
		// set up dialog
		LayoutInflater mInflater = getLayoutInflater();
		View layout = mInflater.inflate(R.layout.layout_dialog_clear, null);
		Button btn_commit = (Button) layout.findViewById(R.id.btn_dlg_commit);
		Button btn_cancel = (Button) layout.findViewById(R.id.btn_dlg_cancel);

		btn_commit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// Full-width clear dialog whose commit and cancel buttons route back to this activity's
		// onClick.
		this.dialog = new Dialog(this, R.style.NobackDialog);
		layout.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		this.dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = this.dialog.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		// The y offset is set to the display height.
		lp.y = getWindowManager().getDefaultDisplay().getHeight();
		this.dialog.onWindowAttributesChanged(lp);
		this.dialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the static date makes the next onResume start from today.
		EventListActivity.date = null;
		if (!this.adapter.downloading.equals("none"))
			stopDownload();
		if (this.transmitService != null) {
			this.transmitService.removeTransmitEnventListener(this);
		}
		finish();
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onResume() {
		dbg.d("onResume");
		super.onResume();
		// Only fills in a date when none is set, so a date already held in the static field is
		// kept.
		if (EventListActivity.date == null)// 日期初始化当前时间
			EventListActivity.date = new SimpleDateFormat("yyyyMMdd").format(new Date());

		// Registers for connect and reply events each time the activity resumes; the matching
		// removals happen in onDestroy, onBackPressed, onKeyDown and the calendar button.
		this.transmitService = ((AppData) getApplication()).getTransmitStreamService();
		if (this.transmitService != null) {
			this.transmitService.setConnectListener(this);
			this.transmitService.setTransmitEnventListener(this);
		}

		// A date with no cached list is fetched from the device; a cached one is shown straight
		// away.
		if (this.eventName.get(date) == null) {
			this.needLoadEvents = true;
			onRefresh();// 如果没有，那取数据
		} else {
			this.adapter.updateEventData();// 如果有直接
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * After a reconnect, asks again for the current date's events.
	 */
	@Override
	public void connectSuccess() {
		dbg.d("\u8fde\u63a5\u6210\u529f...");
		this.transmitService.getDayEvent(date);
	}

	/**
	 * Turns each service event into a handler message, so the reply is handled in handleUiMessage
	 * and not on the thread that calls this method. Any code other than timeout or unknown error
	 * counts as a reply.
	 */
	@Override
	public void transmitEvent(TransmitEvent event) {

		int nCmd = event.getCommand().CODE;
		dbg.d("\u8f6c\u53d1\u670d\u52a1\u63a5\u6536\u5230\u6570\u636e\u5305:" + nCmd);
		SSPPackage attach = event.getAttach();
		if (nCmd == TransmitCommand.CMD_TIME_OUT.CODE) {
			Message.obtain(mHandler, MSG_TRANSMIT_TIMEOUT, attach).sendToTarget();
		} else if (nCmd == TransmitCommand.CMD_UNKNOW_ERROR.CODE) {
			Message.obtain(mHandler, MSG_TRANSMIT_ERROR, attach).sendToTarget();
		} else {
			Message.obtain(mHandler, MSG_TRANSMIT_SUCCESS, attach).sendToTarget();
		}
	}

	/**
	 * Drops the cached list for the date, empties the grid, shows the refreshing header and starts
	 * GetDataTask. The rows come back when the day-event ACK arrives.
	 */
	@Override
	public void onRefresh() {
		dbg.d("onRefresh");
		EventListActivity.this.eventName.remove(date);
		if (this.adapter == null) {
			this.adapter = new EventListAdapter(this);
			((GridView) this.eventList.getRefreshableView()).setAdapter(this.adapter);
		} else {
			this.adapter.clear();
			this.eventList.postInvalidate();
			((GridView) this.eventList.getRefreshableView()).postInvalidate();
		}
		// The check keeps setRefreshing from running again when the user's pull has already
		// started the refresh.
		if (!this.eventList.isRefreshing())
			this.eventList.setRefreshing();
		new GetDataTask(EventListActivity.this).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, stops a running download, finishes, and removes the listener. date is not
		// reset here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!this.adapter.downloading.equals("none"))
				stopDownload();
			finish();
			if (this.transmitService != null) {
				this.transmitService.removeTransmitEnventListener(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap anywhere on a row is treated as a tap on that row's radio button, whose tags carry
		// the holder and item.
		updateFooterState(((ViewHolder) view.getTag()).radioButton);
	}
}
