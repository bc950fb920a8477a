/*
 * Forwards a click on a grid cell to the adapter's AdapterView.OnItemClickListener, taking the
 * position from the cell's DevListItem tag.
 */
package com.zaldefen.ulife.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

class ItemClickListener implements View.OnClickListener
{
    public ItemClickListener(DeviceListMutilColsAdapter adapter, ViewGroup parent)
    {
        this.adapter = adapter;
        this.parent = parent;
    }

    public void onClick(View view)
    {
        DevListItem tag = (DevListItem)view.getTag();
        // The parent from getView is cast to AdapterView, and the adapter's item id (always 0) is
        // passed on.
        adapter.mListener.onItemClick((AdapterView)parent, view, tag.position, adapter.getItemId(tag.position));
    }

    final DeviceListMutilColsAdapter adapter;
    private ViewGroup parent;
}
