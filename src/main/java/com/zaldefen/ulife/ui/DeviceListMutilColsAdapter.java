/*
 * Builds a flat list of map-based rows from a normal device list and an optional shared device
 * list, and binds them to a recycled grid cell layout. updateDeviceData rebuilds mData. It gathers
 * the normal devices and their groups, pads that section with empty cells to a multiple of four,
 * then appends and pads the shared devices. Snapshot bitmaps arrive later through imageLoaded,
 * which writes into the row at the position handed to getSnapImage and triggers a redraw. Clicks
 * on real rows go through one lazily created ItemClickListener to the
 * AdapterView.OnItemClickListener given at construction. After either setter, call
 * updateDeviceData for the change to show.
 */
package com.zaldefen.ulife.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulife.data.Device;
import com.zaldefen.ulife.data.DeviceList;
import com.zaldefen.ulife.data.DeviceLocalInfo;
import com.zaldefen.ulife.data.DeviceUlifeInfo;
import com.zaldefen.ulife.data.Group;
import com.zaldefen.widget.MarqueeTextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceListMutilColsAdapter extends BaseAdapter implements Device.ImageCallback {

	/**
	 * Source of the owned devices and groups; its iteration is guarded by synchronizing on the
	 * list itself.
	 */
	private DeviceList deviceList;
	/**
	 * Optional second section; only used by updateDeviceData when non-null and holding at least
	 * one device.
	 */
	private DeviceList sharedDevList;
	private LayoutInflater mInflater;
	/**
	 * Rows shown by the adapter, each a Map keyed by strings such as "title", "img", "status",
	 * "device", "group", "empty", "spliter" and "shared".
	 */
	private List mData;
	/**
	 * -1 marks "not measured yet"; once a display size is read it stays cached.
	 */
	private int mScreenHeight = -1;
	private int mScreenWidth = -1;
	/**
	 * Held softly, so screen size lookups keep returning -1 once the context has been collected.
	 */
	private SoftReference mCtx;
	private ItemClickListener mItemClickListener;
	AdapterView.OnItemClickListener mListener;

	/**
	 * Rows are built here from the normal list only; mCtx is assigned afterwards, so no screen
	 * size lookup can succeed during this first build.
	 */
	public DeviceListMutilColsAdapter(Context context, DeviceList normal, DeviceList shared, AdapterView.OnItemClickListener listener) {
		mInflater = LayoutInflater.from(context);
		deviceList = normal;
		mListener = listener;
		updateDeviceData();
		mCtx = new SoftReference(context);
	}

	/**
	 * Device rows are added before group rows, although online owned devices are inserted at index
	 * 0 by pickDevice.
	 */
	private void gatherNormalDeviceListData(List data) {
		synchronized (deviceList) {
			for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
				Device device = (Device) iterator.next();
				pickDevice(data, device, false);
			}

			// Group rows carry a group object instead of "info", which is how getView tells them
			// apart from device rows.
			Iterator iterator1 = deviceList.getIteratorGroup();
			Group parent = deviceList.getParentGroup();
			for (; iterator1.hasNext();) {
				Group group = (Group) iterator1.next();
				if (group != null) {
					Map item = new HashMap();
					item.put("title", group.getGroupName());
					if (parent != null) {
						item.put("grandParent_group", parent.getGroupID());
					}
					item.put("img", Integer.valueOf(0x7f0200ed));
					item.put("group", group);
					item.put("status", Integer.valueOf(0x7f02006e));
					data.add(item);
				}
			}

		}
	}

	/**
	 * If the context is gone, -1 is returned, and resizeView's -1 / 2 then gives a height of 0
	 * through integer division.
	 */
	private int getScreenHeight() {
		if ((mScreenHeight == -1) && (mCtx != null) && (mCtx.get() != null)) {
			WindowManager wm = (WindowManager) ((Context) mCtx.get()).getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			mScreenHeight = dm.heightPixels;
		}
		return mScreenHeight;
	}

	private int getScreenWidth() {
		if ((mScreenHeight == -1) && (mCtx != null) && (mCtx.get() != null)) {
			WindowManager wm = (WindowManager) ((Context) mCtx.get()).getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			mScreenHeight = dm.widthPixels;
		}
		return mScreenHeight;
	}

	/**
	 * Local info takes precedence over ulife info; a device with neither adds no row. data.size()
	 * is handed to getSnapImage as the position that imageLoaded later receives.
	 */
	private void pickDevice(List data, Device device, boolean shared) {
		DeviceLocalInfo info = device.getLocalInfo();
		DeviceUlifeInfo uInfo = device.getUlifeInfo();
		Map item = new HashMap();
		item.put("spliter", Boolean.valueOf(false));
		item.put("shared", Boolean.valueOf(shared));
		if (info != null) {
			item.put("title", info.getDeviceName());
			item.put("info", info.getCamSerial());
			item.put("img", device.getSnapImage(this, data.size()));
			item.put("device", device);
			item.put("status", Integer.valueOf(0x7f020130));
			data.add(item);
		} else if (uInfo != null) {
			String deviceID = uInfo.getDeviceID();
			item.put("title", uInfo.getDeviceName());
			item.put("info", uInfo.getDeviceID());
			item.put("img", device.getSnapImage(this, data.size()));
			item.put("device", device);
			// Only status 2 counts as online; the serial prefix then swaps the default status icon
			// for the IDVR or POE variant.
			if (uInfo.getStatus() == 2) {
				item.put("isOnline", Boolean.valueOf(true));
				item.put("status", Integer.valueOf(0x7f020130));
				if ((deviceID != null) && (deviceID.startsWith(DevListItem.SERIAL_HEAD_IDVR))) {
					item.put("status", Integer.valueOf(0x7f0200da));
				} else {
					if ((deviceID != null) && (deviceID.startsWith(DevListItem.SERIAL_HEAD_POE))) {
						item.put("status", Integer.valueOf(0x7f020092));
					}
				}

				// online devices of the own list go to the top
				if (!shared) {
					data.add(0, item);
				} else {
					data.add(item);
				}
			} else {
				item.put("isOnline", Boolean.valueOf(false));
				item.put("status", Integer.valueOf(0x7f02012f));
				if ((deviceID != null) && (deviceID.startsWith(DevListItem.SERIAL_HEAD_IDVR))) {
					item.put("status", Integer.valueOf(0x7f0200d9));
				} else {
					if ((deviceID != null) && (deviceID.startsWith(DevListItem.SERIAL_HEAD_POE))) {
						item.put("status", Integer.valueOf(0x7f020091));
					}
				}
				data.add(item);
			}
		}
	}

	/**
	 * Empty and device cells get half the screen height, and separator cells get 1. The same
	 * height is also applied to the image views further down, for every row kind.
	 */
	private void resizeView(View itemView, boolean isEmpty, boolean isSpliter, boolean isSpliterHead) {
		int height;
		if (isEmpty) {
			height = getScreenHeight() / 2;
		} else if (isSpliter) {
			height = 1;
		} else {
			height = getScreenHeight() / 2;
		}
		View contentView = itemView.findViewById(0x7f0a00fc);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		lp.height = height;
		contentView.setLayoutParams(lp);
		// Empty cells hide both the content and the separator, leaving a blank placeholder of full
		// cell height.
		if (isEmpty) {
			itemView.findViewById(0x7f0a0031).setVisibility(View.GONE);
			itemView.findViewById(0x7f0a00fd).setVisibility(View.GONE);
			itemView.findViewById(0x7f0a00fc).setVisibility(View.VISIBLE);
		}
		if (isSpliter) {
			itemView.findViewById(0x7f0a0031).setVisibility(View.GONE);
			itemView.findViewById(0x7f0a00fc).setVisibility(View.GONE);
			contentView = itemView.findViewById(0x7f0a00fd);
			lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
			// WRAP_CONTENT lets the separator text size itself.
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(lp);
			// Only the first separator shows the string resource; later ones are blanked because
			// the view may be recycled.
			if (isSpliterHead) {
				((TextView) contentView).setText(0x7f0b00f2);
			} else
				((TextView) contentView).setText("");
		} else {
			if (!isEmpty) {
				itemView.findViewById(0x7f0a0031).setVisibility(View.VISIBLE);
			}
		}

		contentView = itemView.findViewById(0x7f0a00ff);
		lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		lp.height = height;
		contentView.setLayoutParams(lp);
		contentView = itemView.findViewById(0x7f0a0100);
		lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		lp.height = height;
		contentView.setLayoutParams(lp);
	}

	/**
	 * Same locking as the normal list; each device is marked shared, so its online row is appended
	 * rather than moved to the top.
	 */
	public void gatherSharedDeviceListData(List data) {
		synchronized (sharedDevList) {
			for (Iterator iterator = sharedDevList.iterator(); iterator.hasNext();) {
				Device device = (Device) iterator.next();
				pickDevice(data, device, true);
			}

		}
	}

	public int getCount() {
		return this.mData.size();
	}

	public Object getItem(int position) {
		return this.mData.get(position);
	}

	/**
	 * Every item reports id 0, so ItemClickListener always forwards 0 as the id.
	 */
	public long getItemId(int position) {
		return 0L;
	}

	/**
	 * Cells are inflated once and reused; the DevListItem tag caches child views and carries the
	 * row state that the click listener reads back.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Map item = (Map) this.mData.get(position);
		Boolean empty = (Boolean) item.get("empty");
		Boolean spliter = (Boolean) item.get("spliter");
		Boolean spliterHead = (Boolean) item.get("spliter_head");
		Boolean shared = (Boolean) item.get("shared");
		DevListItem tag;
		if (convertView == null) {
			convertView = this.mInflater.inflate(0x7f030035, null);
			tag = new DevListItem();
			tag.contentView = convertView.findViewById(0x7f0a0031);
			tag.spliterView = convertView.findViewById(0x7f0a00fd);
			tag.imgType = ((ImageView) convertView.findViewById(0x7f0a00fe));
			tag.imgCamera = ((ImageView) convertView.findViewById(0x7f0a00ff));
			tag.title = ((MarqueeTextView) convertView.findViewById(0x7f0a00ac));
			convertView.setTag(tag);
		} else {
			tag = (DevListItem) convertView.getTag();
		}
		if (mItemClickListener == null)
			mItemClickListener = new ItemClickListener(this, parent);

		// A missing flag counts as false.
		Boolean _spliterHead = Boolean.valueOf((spliterHead != null) && (spliterHead.booleanValue() ? true : false));
		Boolean _empty = Boolean.valueOf((empty != null) && (empty.booleanValue() ? true : false));
		Boolean _spliter = Boolean.valueOf((spliter != null) && (spliter.booleanValue() ? true : false));
		Boolean _shared = Boolean.valueOf((shared != null) && (shared.booleanValue() ? true : false));
		tag.isEmpty = _empty.booleanValue();
		tag.isSpliter = _spliter.booleanValue();
		tag.isSharedDev = _shared.booleanValue();
		tag.position = position;
		resizeView(convertView, tag.isEmpty, tag.isSpliter, _spliterHead.booleanValue());
		// Only real device or group rows are bound and made clickable; empty and separator cells
		// rely on resizeView hiding their content.
		if ((!tag.isEmpty) && (!tag.isSpliter)) {

			String title = (String) item.get("title");
			Integer imgId = (Integer) item.get("status");
			// Rows of devices found on the LAN and group rows carry no "isOnline" and show as online.
			boolean isOnline = !Boolean.FALSE.equals(item.get("isOnline"));

			if (imgId != null) {
				tag.imgType.setImageResource(imgId.intValue());
			}

			if (title != null) {
				tag.title.setText(title);
			}

			// After imageLoaded the value is a Bitmap; any other non-null value is treated as an
			// Integer resource id.
			Object img = item.get("img");
			if (isOnline) {
				if (img != null) {
					if ((img instanceof Bitmap))
						tag.imgCamera.setImageBitmap((Bitmap) img);
					else {
						tag.imgCamera.setImageResource(((Integer) item.get("img")).intValue());
					}
				}
			} else {
				tag.imgCamera.setImageResource(8421504);
				tag.txtOffLine.setVisibility(View.VISIBLE);
			}
			// Rows with "info" are devices; the device is stored on the title and image views as
			// their tag.
			if (item.get("info") != null) {
				tag.itemType = "device";
				tag.title.setTag(item.get("device"));
				tag.imgCamera.setTag(item.get("device"));
			} else {
				Group group = (Group) item.get("group");
				if (group != null) {
					// A group's row is only marked as type "group" when that group has at least
					// one device.
					if (group.getDevCount() > 0) {
						tag.itemType = "group";
					}
					tag.group = ((Group) item.get("group"));
					tag.grandParent_group = ((String) item.get("grandParent_group"));
				}
			}

			convertView.setOnClickListener(mItemClickListener);
		}
		return convertView;
	}

	/**
	 * Replaces the row's image with the loaded bitmap and redraws the list; position must still be
	 * a valid index in mData.
	 */
	public void imageLoaded(Bitmap bitmap, int position) {
		((Map) this.mData.get(position)).put("img", bitmap);
		notifyDataSetChanged();
	}

	public void setNormalDeviceList(DeviceList devList) {
		deviceList = devList;
	}

	public void setSharedDeivceList(DeviceList devList) {
		sharedDevList = devList;
	}

	/**
	 * mData is cleared and the list notified before rebuilding, so the view shows no rows while
	 * the new list is gathered.
	 */
	protected void updateDeviceData() {
		if (mData == null)
			mData = new ArrayList();
		mData.clear();
		notifyDataSetChanged();
		ArrayList data = new ArrayList();
		if (deviceList != null) {
			gatherNormalDeviceListData(data);
		}

		// pad with empty cells so the section fills whole rows of four
		int copy = 4 - data.size() % 4;
		if (copy != 4) {
			for (int i = 0; i < copy; i++) {
				Map item = new HashMap();
				item.put("empty", Boolean.valueOf(true));
				// Each pad gets a distinct title within its section.
				item.put("title", "nor_tag" + i);
				data.add(item);
			}
		}

		if ((sharedDevList != null) && (sharedDevList.getDeviceCount() != 0)) {
			gatherSharedDeviceListData(data);
			// Padding is computed on the combined size, so the shared section also ends on a
			// multiple of four.
			copy = 4 - data.size() % 4;
			if (copy != 4) {
				int i = 0;
				for (i = 0; i < copy; i++) {
					Map item = new HashMap();
					item.put("empty", Boolean.valueOf(true));
					item.put("title", "shr_tag" + i);
					data.add(item);
				}
			}
			mData = data;
			notifyDataSetChanged();
		} else {
			mData = data;
			notifyDataSetChanged();
		}
	}
}
