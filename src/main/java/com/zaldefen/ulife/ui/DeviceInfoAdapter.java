/*
 * Builds a settings grid from four groups of items in this order: editors, switches, selectors and
 * intent links. The group sizes and all item content come from an OnAdapterCallback. To find a
 * row, the adapter subtracts the sizes of the earlier groups from the position to get an index
 * within the group, then passes that index and the raw position to the callback. The same instance
 * is both the grid's adapter and its item click listener, so lookups, views, enabled state and
 * clicks all follow one mapping.
 */
package com.zaldefen.ulife.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldefen.ulife.R;

/**
 * 设置列表的adapter，按编辑项、开关项、选择项、跳转项的顺序交给OnAdapterCallback处理
 */
class DeviceInfoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private LayoutInflater inflater;
	/**
	 * May be null; then all four counts are zero and the adapter reports no rows.
	 */
	private OnAdapterCallback mCb;

	/**
	 * Group sizes are read once in the constructor and are final, so notifyDataSetChanged redraws
	 * rows but never picks up new counts; a callback whose counts change needs a new adapter.
	 */
	private final int mEditorCount;
	private final int mSwitchCount;
	private final int mSelectorCount;
	private final int mIntentCount;
	// 摄像机离线时为false，条目不可点击
	private boolean isConnected;

	@Override
	public int getCount() {
		return mEditorCount + mSwitchCount + mSelectorCount + mIntentCount;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (mCb != null) {
			// With 2 editors, 3 switches, 1 selector and 2 intents: position 4 gives switchIndex 2
			// (the third switch); position 5 gives switchIndex 3, which fails, then selectorIndex
			// 0; position 7 gives intentIndex 1. The else-if order makes each subtraction valid,
			// because a later group is tested only once the earlier groups are used up.
			int switchIndex = position - mEditorCount;
			int selectorIndex = position - mSwitchCount - mEditorCount;
			int intentIndex = position - mSelectorCount - mSwitchCount - mEditorCount;
			if (position < mEditorCount) {
				item = mCb.getEditableItem(position, position);
			} else if (switchIndex < mSwitchCount) {
				item = mCb.getSwitchItem(switchIndex, position);
			} else if (selectorIndex < mSelectorCount) {
				item = mCb.getSelectableItem(selectorIndex, position);
			} else if (intentIndex < mIntentCount) {
				item = mCb.getIntentItem(intentIndex, position);
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		int switchIndex = position - mEditorCount;
		int selectorIndex = position - mSwitchCount - mEditorCount;
		int intentIndex = position - mSelectorCount - mSwitchCount - mEditorCount;
		if (position < mEditorCount) {
			v = mCb.getEditableItemView(inflater, position, position, convertView,
					parent);
		} else if (switchIndex < mSwitchCount) {
			v = mCb.getSwitchItemView(inflater, switchIndex, position, convertView,
					parent);
		} else if (selectorIndex < mSelectorCount) {
			v = mCb.getSelectableItemView(inflater, selectorIndex, position, convertView,
					parent);
		}
		else if (intentIndex < mIntentCount) {
			v = mCb.getIntentItemView(inflater, intentIndex, position, convertView,
					parent);
		}
		else {
			v = inflater.inflate(android.R.layout.simple_list_item_2, null);
			TextView tv1 = (TextView) v.findViewById(android.R.id.text1);
			TextView tv2 = (TextView) v.findViewById(android.R.id.text2);
			tv1.setText(R.string.unsupport_text);
			tv2.setText(R.string.unsupport_text);
		}
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean ableClick = false;
		// 在线时才可点击
		if (isConnected && mCb != null) {
			int switchIndex = position - mEditorCount;
			int selectorIndex = position - mSwitchCount - mEditorCount;
			int intentIndex = position - mSelectorCount - mSwitchCount - mEditorCount;
			if (position < mEditorCount) {
				ableClick = mCb.isEnabledEditor(position, position);
			} else if (switchIndex < mSwitchCount) {
				ableClick = mCb.isEnabledSwitch(switchIndex, position);
			} else if (selectorIndex < mSelectorCount) {
				ableClick = mCb.isEnabledSelector(selectorIndex, position);
			} else if (intentIndex < mIntentCount) {
				ableClick = mCb.isEnabledIntent(intentIndex, position);
			}
		}
		return ableClick;
	}

	/**
	 * The callback must be able to report its counts before the adapter is built, since they are
	 * read here.
	 */
	public DeviceInfoAdapter(Context context, OnAdapterCallback callback,
			boolean isConnected) {
		this.inflater = LayoutInflater.from(context);
		this.mCb = callback;
		this.mEditorCount = mCb == null ? 0 : mCb.getEditableItemCount();
		this.mSwitchCount = mCb == null ? 0 : mCb.getSwitchItemCount();
		this.mSelectorCount = mCb == null ? 0 : mCb.getSelectableItemCount();
		this.mIntentCount = mCb == null ? 0 : mCb.getIntentItemCount();
		this.isConnected = isConnected;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the same position mapping as getView, so a click reaches the handler for the row
		// that was drawn.
		if (mCb != null) {
			int switchIndex = position - mEditorCount;
			int selectorIndex = position - mSwitchCount - mEditorCount;
			int intentIndex = position - mSelectorCount - mSwitchCount - mEditorCount;
			if (position < mEditorCount) {
				mCb.onEditableItemClick(parent, view, position, position, id);
			} else if (switchIndex < mSwitchCount) {
				mCb.onSwitchItemClick(parent, view, switchIndex, position, id);
			} else if (selectorIndex < mSelectorCount) {
				mCb.onSelectableItemClick(parent, view, selectorIndex, position, id);
			} else if (intentIndex < mIntentCount) {
				mCb.onIntentItemClick(parent, view, intentIndex, position, id);
			}
		}
	}
}
