/*
 * Flattens an owned device list and a shared device list into one list of string-keyed maps and
 * draws each map as a device, group or splitter row. updateDeviceData rebuilds the whole list in
 * this order: owned devices, then that list's groups, then a splitter row and the shared devices,
 * but only when shared devices exist. The setters only swap the source lists, so updateDeviceData
 * must run afterwards before any row changes. Snapshot images that finish loading later come back
 * through imageLoaded, which patches the map at the given position and redraws.
 */
package com.zaldefen.ulife.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.R;
import com.zaldefen.ulife.data.Device;
import com.zaldefen.ulife.data.Device.ImageCallback;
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

public class LocalDeviceListAdapter extends BaseAdapter implements
		ImageCallback {

	public LocalDeviceListAdapter(Context ctx, DeviceList devList,
			DeviceList sharedDevList, View.OnClickListener listener) {
		mInflater = LayoutInflater.from(ctx);
		this.deviceList = devList;
		this.sharedDevList = sharedDevList;
		this.mListener = listener;
		// Builds the rows right away; if devList is null, mData stays null and getCount reports 0.
		updateDeviceData();
		// Soft reference, so the adapter's hold on the context does not stop it from being
		// reclaimed under memory pressure.
		mCtx = new SoftReference<Context>(ctx);
		
	}

	private LayoutInflater mInflater;

	private View.OnClickListener mListener;

	/**
	 * Rows as maps, with keys such as spliter, shared, title, info, img, device, status, online,
	 * type_int, group and grandParent_group; a row that has info set is a device row.
	 */
	private List mData;

	private DeviceList deviceList;
	private DeviceList sharedDevList;

	private SoftReference<Context> mCtx;

	/**
	 * Builds one device row and adds it to dest. LAN info wins when both kinds exist, and a device
	 * with neither adds nothing.
	 */
	private void pickDevice(List dest, Device dev, boolean bShared) {
		DeviceLocalInfo dlInfo = dev.getLocalInfo();
		DeviceUlifeInfo duInfo = dev.getUlifeInfo();
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("spliter", false);
		item.put("shared", bShared);
		if (dlInfo != null) {
			item.put("title", dlInfo.getDeviceName());
			item.put("info", dlInfo.getCamSerial());
			// The size of dest at this moment is handed over as the position that imageLoaded
			// later receives. getView treats the returned value as a Bitmap, or otherwise as a
			// drawable resource id.
			Object loadImg = dev.getSnapImage(this, dest.size());
			item.put("img", loadImg);
			item.put("device", dev);
			item.put("status", R.drawable.device_item_icon_lan);
			dest.add(item);
		} else if (duInfo != null) {
			String did = duInfo.getDeviceID();
			dbg.d("did:" + did);
			item.put("title", duInfo.getDeviceName());
			item.put("info", duInfo.getDeviceID());
			Object loadImg = dev.getSnapImage(this, dest.size());

			item.put("img", loadImg);
			item.put("device", dev);

			// status 2 means the device is online
			boolean isOnline = duInfo.getStatus() == 2;
			item.put("online", isOnline);

			// Online owned devices are inserted at the front, while offline and shared ones are
			// appended. For owned devices iterated as A online, B offline, C online, the rows come
			// out C, A, B.
			if (duInfo.getStatus() == 2) {
				item.put("status", R.drawable.device_item_icon_wan);
				int type = 0;
				// The ID prefix picks a type-specific icon and type_int 1 or 2; any other ID, or a
				// null one, keeps the generic icon and type 0.
				if (did != null && did.startsWith("63203888")) {
					item.put("status", R.drawable.device_item_icon_ws);
					type = 1;
				} else if (did != null && did.startsWith("53203888")) {
					item.put("status", R.drawable.device_item_icon_type_ba);
					type = 2;
				}
				item.put("type_int", type);
				if (!bShared)
					dest.add(0, item);
				else
					dest.add(item);
			} else {
				// Offline rows use the offline icon variants, with the same prefix-to-type mapping
				// as online rows.
				item.put("status", R.drawable.device_item_icon_offline);
				int type = 0;
				if (did != null && did.startsWith("63203888")) {
					item.put("status", R.drawable.device_item_icon_ws_offline);
					type = 1;
				} else if (did != null && did.startsWith("53203888")) {
					item.put("status", R.drawable.device_item_icon_type_ba_offline);
					type = 2;
				}
				item.put("type_int", type);
				dest.add(item);
			}
		}
	}

	private void gatherNormalDeviceListData(List dest) {

		Group group;
		// Holding the list's lock while iterating stops other code that locks the same DeviceList
		// from changing it mid-walk.
		synchronized (deviceList) {
			for (Device dev : (Iterable<Device>) deviceList) {
				pickDevice(dest, dev, false);
			}

			for (Iterator<Group> iteratorGroup = deviceList
					.getIteratorGroup(); iteratorGroup.hasNext();) {
				group = iteratorGroup.next();
				if (group != null) {
					// Group rows have no info key, which is how getView tells them from device
					// rows. Every group gets the same grandParent_group: the ID of the list's
					// parent group, when there is one.
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("title", group.getGroupName());
					Group grandParent_Group = deviceList.getParentGroup();
					if (grandParent_Group != null) {
						item.put("grandParent_group", grandParent_Group.getGroupID());
					}
					item.put("img",  R.drawable.default_folder);
					item.put("group", group);
					item.put("status", R.drawable.ic_double_arrow);
					dest.add(item);
				}
			}

		}

	}
	
	public void gatherSharedDeviceListData(List dest) {

		// Every shared device is marked shared and appended, online or not, because pickDevice
		// only moves owned online devices to the front.
		synchronized (sharedDevList) {
			for (Device dev : (Iterable<Device>) sharedDevList) {
				pickDevice(dest, dev, true);
			}
		}

	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are not used; every row reports 0.
		return 0;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DevListItem item = null;
		// On first use of this row view, child views are looked up once and kept in a DevListItem
		// tag; recycled views reuse that holder.
		if (view == null) {
			view = mInflater.inflate(R.layout.device_item, null);
			item = new DevListItem();
			item.contentView = view.findViewById(R.id.content_view);
			item.spliterView = view.findViewById(R.id.spliter_view);
			item.imgType = (ImageView) view.findViewById(R.id.imgType);
			item.imgCamera = (ImageView) view.findViewById(R.id.img);
			item.title = (MarqueeTextView) view.findViewById(R.id.title);
			view.setTag(item);
		} else {
			item = (DevListItem) view.getTag();
		}

		Map map = (Map) mData.get(position);
		dbg.i("pos="+position+": " + map);
		Boolean spliter = (Boolean) map.get("spliter");
		// A splitter row shows only the splitter view; every other row hides it and shows the
		// content view.
		if (spliter != null && spliter == true) {
			item.contentView.setVisibility(View.GONE);
			item.spliterView.setVisibility(View.VISIBLE);
		} else {
			item.spliterView.setVisibility(View.GONE);
			item.contentView.setVisibility(View.VISIBLE);
			MarqueeTextView deID = (MarqueeTextView) view.findViewById(R.id.details);
			// Group rows have no device, so their details text is left empty.
			deID.setText(map.get("device") == null ? "" : ((Device) map.get("device")).getID());
			item.isSharedDev = Boolean.TRUE.equals(map.get("shared"));
			item.imgType.setImageResource((Integer) map.get("status"));
			item.title.setText((String) map.get("title"));
			// img is a Bitmap once a snapshot has loaded; otherwise it is cast to an Integer
			// resource id, such as default_folder for groups.
			Object img = map.get("img");
			if (img instanceof Bitmap) {
				item.imgCamera.setImageBitmap((Bitmap) img);
			} else
				item.imgCamera.setImageResource((Integer) map.get("img"));
			// Device rows tag the title and image with the Device so click handling can find it.
			// Group rows store the group and grandParent_group on the holder instead, and itemType
			// becomes group only when the group has at least one device.
			if (map.get("info") != null){
				item.itemType = "device";
				item.title.setTag(map.get("device"));
				item.imgCamera.setTag(map.get("device"));
			}
			else{
				Group group = (Group)map.get("group");
				dbg.e("pos="+position+", "+group);
				if (group.getDevCount() > 0)
					item.itemType = "group";
				item.group = (Group)map.get("group");
				item.grandParent_group = (String)map.get("grandParent_group");
			}
			dbg.i("pos="+position+", shared=" + item.isSharedDev + ", info=" + map.get("info"));
		}

		return view;
	}
	/**
	 * Puts the loaded bitmap into the row at position, so the next getView shows it instead of the
	 * placeholder, then asks the list to redraw.
	 */
	@Override
	public void imageLoaded(Bitmap imageBitmap, int position) {
		((Map<String, Object>) mData.get(position)).put("img", imageBitmap);
		notifyDataSetChanged();
	}

	public void setNormalDeviceList(DeviceList deviceList) {
		// Logs which method called this, using the second stack frame, then swaps the list without
		// rebuilding rows.
		StackTraceElement ste[] = new Throwable().getStackTrace();
		StackTraceElement callerSte = ste[1];
		dbg.e("call by=>" + callerSte.getClassName() + "." + callerSte.getMethodName() + "." + callerSte.getLineNumber());
		this.deviceList = deviceList;
	}
	
	public void setSharedDeivceList(DeviceList sharedDevicesList){
		StackTraceElement ste[] = new Throwable().getStackTrace();
		StackTraceElement callerSte = ste[1];
		dbg.e("call by=>" + callerSte.getClassName() + "." + callerSte.getMethodName() + "." + callerSte.getLineNumber());
		this.sharedDevList = sharedDevicesList;
	}

	protected void updateDeviceData() {
		StackTraceElement ste[] = new Throwable().getStackTrace();
		StackTraceElement callerSte = ste[1];
		dbg.e("call by=>" + callerSte.getClassName() + "." + callerSte.getMethodName() + "." + callerSte.getLineNumber());
		dbg.w("dev data list update must call before notifyDataChanged");

		// Without an owned list nothing changes, so the current rows stay on screen.
		if (this.deviceList == null) {
			dbg.e("deviceList == null");
			return;
		}
		
		if (mData == null) {
			mData = new ArrayList<Map<String, Object>>();
		}
		

		// Empties the shown rows and notifies first, so the view is never bound to a half-built
		// list; the new rows are gathered into a separate list and swapped in at the end.
		mData.clear();
		notifyDataSetChanged();

		
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		if (this.deviceList != null) {
			gatherNormalDeviceListData(data);
		}
		else
			dbg.e("deviceList == null");

		// With no shared devices there is no splitter row, and the owned rows alone become the
		// data.
		if (this.sharedDevList == null || this.sharedDevList.getDeviceCount() == 0) {
			dbg.e("no share devs!!! or not to show shared!!!");
			mData = data;
			notifyDataSetChanged();
			return;
		}

		Map<String, Object> item = new HashMap<String, Object>();
		item.put("spliter", true);
		data.add(item);

		gatherSharedDeviceListData(data);

		mData = data;
		notifyDataSetChanged();

	}
}
