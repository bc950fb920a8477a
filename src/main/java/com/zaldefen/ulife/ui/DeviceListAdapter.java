/*
 * Builds the rows of a device list view from two DeviceLists and binds them to reusable row
 * holders. updateDeviceData collects rows into a fresh list of maps. First come the normal list's
 * devices whose ID starts with "7" and its groups. When the shared list is not empty, a separator
 * row and the shared devices follow. That list is then swapped in as mData. getView copies each
 * map's keys into a DevListItem holder, and imageLoaded replaces a row's "img" entry when a
 * snapshot arrives and refreshes the view.
 */
package com.zaldefen.ulife.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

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

/**
 * Passed as the ImageCallback to every getSnapImage call, so snapshot results come back through
 * imageLoaded.
 */
public class DeviceListAdapter extends BaseAdapter implements ImageCallback {
    private DeviceList deviceList;
    private DeviceList sharedDevList;
    /**
     * Row maps in display order. A row is either a separator ("spliter" true), a device row
     * holding "device", or a group row holding "group".
     */
    private List mData;
    private LayoutInflater mInflater;
    private View.OnClickListener mListener;
    private SoftReference mCtx;

    public DeviceListAdapter(Context ctx, DeviceList devList, DeviceList sharedDevList,
                             View.OnClickListener listener) {
        this.mInflater = LayoutInflater.from(ctx);
        this.deviceList = devList;
        this.sharedDevList = sharedDevList;
        this.mListener = listener;
        // The rows are gathered once here. Later changes to the lists show only after another
        // updateDeviceData call.
        updateDeviceData();
        this.mCtx = new SoftReference(ctx);
    }

    private void gatherNormalDeviceListData(List list) {
        String tmpID;
        // Iterates while holding the list's monitor, so other code that synchronizes on the same
        // DeviceList cannot run while the loop does.
        synchronized (this.deviceList) {
            for (Device tmpItem : this.deviceList) {
                tmpID = tmpItem.getID();
                // Only devices whose ID starts with "7" become rows; null IDs and all other IDs
                // are skipped.
                if ((tmpID != null) && (tmpID.startsWith("7"))) {
                    pickDevice(list, tmpItem, false);

                }
            }

            // Each non-null group becomes a row after the devices. The parent group's ID is
            // recorded when the list has one.
            Iterator iter = this.deviceList.getIteratorGroup();
            Group grandparentGroup = this.deviceList.getParentGroup();
            Map newItem;
            while (iter.hasNext()) {
                Group group = (Group) iter.next();
                if (group == null) {
                    continue;
                }
                newItem = new HashMap();
                newItem.put("title", group.getGroupName());

                if (grandparentGroup != null) {
                    newItem.put("grandParent_group", grandparentGroup.getGroupID());
                }

                // Group rows carry fixed integers for "img" and "status"; getView passes "img" to
                // setImageResource.
                newItem.put("img", Integer.valueOf(2130837741));

                newItem.put("group", group);
                newItem.put("status", Integer.valueOf(2130837614));

                list.add(newItem);
            }

        }

    }

    /**
     * Builds one row for dev, preferring local info over ulife info; a device with neither adds no
     * row. getSnapImage receives list.size(), the position the row takes if appended, and
     * imageLoaded later writes into that position of mData.
     */
    private void pickDevice(List list, Device dev, boolean isShared) {
        DeviceLocalInfo localinfo;
        DeviceUlifeInfo ulifeInfo;

        localinfo = dev.getLocalInfo();
        ulifeInfo = dev.getUlifeInfo();
        Map newItem = new HashMap();
        newItem.put("spliter", Boolean.valueOf(false));

        newItem.put("shared", Boolean.valueOf(isShared));
        if (localinfo != null) {
            newItem.put("title", localinfo.getDeviceName());
            newItem.put("info", localinfo.getCamSerial());
            newItem.put("img", dev.getSnapImage(this, list.size()));
            newItem.put("device", dev);
            newItem.put("status", Integer.valueOf(2130837808));
            list.add(newItem);
        } else if (ulifeInfo != null) {
            String diviceID = ulifeInfo.getDeviceID();
            newItem.put("title", ulifeInfo.getDeviceName());
            newItem.put("info", ulifeInfo.getDeviceID());
            newItem.put("img", dev.getSnapImage(this, list.size()));
            newItem.put("device", dev);

            // Status 2 counts as online. Online rows from the normal list are inserted at the
            // front, so they come before all earlier rows and in reverse of the order they were
            // visited. Shared online rows are appended.
            newItem.put("online", Boolean.valueOf(ulifeInfo.getStatus() == 2));
            if (ulifeInfo.getStatus() == 2) {
                newItem.put("isOnline", Boolean.valueOf(true));
                newItem.put("status", Integer.valueOf(2130837808));
                // type_int is 0 by default, 1 for an ID with the IDVR prefix and 2 for the POE
                // prefix. Each prefix also swaps in its own "status" value, and the offline branch
                // below does the same with other values.
                int type = 0;
                if ((diviceID != null) && (diviceID.startsWith(DevListItem.SERIAL_HEAD_IDVR))) {
                    type = 1;
                    newItem.put("status", Integer.valueOf(2130837722));
                } else if ((diviceID != null) && (diviceID.startsWith(DevListItem.SERIAL_HEAD_POE))) {
                    type = 2;
                    newItem.put("status", Integer.valueOf(2130837650));
                }
                newItem.put("type_int", Integer.valueOf(type));
                if (!isShared) {
                    list.add(0, newItem);
                } else {
                    list.add(newItem);
                }
            } else {
                newItem.put("isOnline", Boolean.valueOf(false));

                newItem.put("status", Integer.valueOf(2130837807));
                int type = 0;

                if ((diviceID != null) && (diviceID.startsWith(DevListItem.SERIAL_HEAD_IDVR))) {
                    type = 1;
                    newItem.put("status", Integer.valueOf(2130837721));
                } else if ((diviceID != null) && (diviceID.startsWith(DevListItem.SERIAL_HEAD_POE))) {
                    type = 2;
                    newItem.put("status", Integer.valueOf(2130837649));
                }
                newItem.put("type_int", Integer.valueOf(type));

                list.add(newItem);
            }

        }

    }

    /**
     * Every shared device becomes a row marked as shared, gathered under the same locking as the
     * normal list.
     */
    public void gatherSharedDeviceListData(List list) {
        synchronized (this.sharedDevList) {
            for (Device tmpItem : this.sharedDevList) {

                pickDevice(list, tmpItem, true);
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
     * Every row reports ID 0.
     */
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * When a recycled view is given, reuses the holder stored in its tag; otherwise inflates a new
     * row and caches a holder on it.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        DevListItem holder;

        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.device_list_item, null);
            holder = new DevListItem();

            holder.contentView = convertView.findViewById(R.id.content_view);
            holder.spliterView = convertView.findViewById(R.id.spliter_view);
            holder.imgCamera = ((ImageView) convertView.findViewById(R.id.iv_dev_img));
            holder.title = ((MarqueeTextView) convertView.findViewById(R.id.txt_devname));
            holder.txtOffLine = ((MarqueeTextView) convertView.findViewById(R.id.txt_dev_offline));
            holder.txtCamId = ((MarqueeTextView) convertView.findViewById(R.id.txt_cam_id));
            convertView.setTag(holder);
        } else {
            holder = (DevListItem) convertView.getTag();
        }
        // Holders are reused across rows, so every field shown for a device row is set again on
        // each call. A row without "isOnline" (a device found on the LAN, or a group) shows no
        // offline label.
        Map item = (Map) this.mData.get(position);
        Boolean issplit = (Boolean) item.get("spliter");
        // A missing "spliter" key counts as a content row. Only an explicit true shows the
        // separator view instead.
        if ((issplit == null) || (!issplit.booleanValue())) {
            holder.spliterView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.isSharedDev = Boolean.TRUE.equals(item.get("shared"));

            holder.title.setText((String) item.get("title"));
            holder.txtCamId.setText((String) item.get("info"));
            boolean isOnline = !Boolean.FALSE.equals(item.get("isOnline"));
            Object tmp = item.get("img");
            // Until a snapshot loads, "img" holds whatever getSnapImage returned. Anything that is
            // not a Bitmap is cast to Integer and shown with setImageResource.
            if ((tmp instanceof Bitmap)) {
                holder.imgCamera.setImageBitmap((Bitmap) tmp);
            } else {
                holder.imgCamera.setImageResource(((Integer) item.get("img")).intValue());
            }
            if (isOnline) {
                holder.txtOffLine.setVisibility(View.GONE);
            } else {
                holder.txtOffLine.setVisibility(View.VISIBLE);
            }
            // A non-null "info" marks a device row, and its Device is put on the title and image
            // views' tags. Otherwise the holder's group fields are filled from the row.
            if (item.get("info") != null) {
                holder.itemType = "device";
                holder.title.setTag(item.get("device"));
                holder.imgCamera.setTag(item.get("device"));

            } else {
                holder.group = ((Group) item.get("group"));
                holder.grandParent_group = ((String) item.get("grandParent_group"));

            }
        } else {
            holder.contentView.setVisibility(View.GONE);
            holder.spliterView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * idx is the position that was given to getSnapImage. The Bitmap replaces that row's "img", so
     * the next getView shows it.
     */
    public void imageLoaded(Bitmap image, int idx) {
        Map item = (Map) this.mData.get(idx);
        item.put("img", image);
        notifyDataSetChanged();
    }

    /**
     * Separator rows cannot be selected or clicked; other rows defer to BaseAdapter.
     */
    public boolean isEnabled(int position) {
        Map item = (Map) this.mData.get(position);

        return !Boolean.TRUE.equals(item.get("spliter")) && super.isEnabled(position);
    }

    /**
     * Only replaces the reference. The rows in mData change when updateDeviceData next runs.
     */
    public void setNormalDeviceList(DeviceList devList) {
        this.deviceList = devList;
    }

    public void setSharedDeivceList(DeviceList devList) {
        this.sharedDevList = devList;
    }

    /**
     * With no normal list the method returns and leaves mData as it was.
     */
    protected void updateDeviceData() {
        if (this.deviceList == null) {
            return;
        }
        if (this.mData == null) {
            this.mData = new ArrayList();
        }
        // The old rows are cleared and the view is notified first. The new rows are then built in
        // tmpList and swapped in as a whole.
        this.mData.clear();
        notifyDataSetChanged();


        List tmpList = new ArrayList();
        if (this.deviceList != null) {
            gatherNormalDeviceListData(tmpList);
        }
        // The separator and shared rows are added only when the shared list holds at least one
        // device, so an empty shared list leaves no trailing separator.
        if ((this.sharedDevList != null) && (this.sharedDevList.getDeviceCount() != 0)) {
            Map newItem = new HashMap();
            newItem.put("spliter", Boolean.valueOf(true));
            tmpList.add(newItem);
            gatherSharedDeviceListData(tmpList);
            this.mData.clear();
            this.mData = tmpList;
            notifyDataSetChanged();
        } else {
            this.mData.clear();
            this.mData = tmpList;
            notifyDataSetChanged();
        }
    }
}
