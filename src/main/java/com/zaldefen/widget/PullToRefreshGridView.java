package com.zaldefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * PullToRefreshBase around a GridView. The grid is built from the same XML attributes (columns,
 * spacing, selector), so a layout configures it on the PullToRefreshGridView element.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		grid.setId(View.NO_ID);
		grid.setPadding(0, 0, 0, 0);
		return grid;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView grid = getRefreshableView();
		View first = grid.getChildAt(0);
		return first == null || (grid.getFirstVisiblePosition() == 0 && first.getTop() >= grid.getPaddingTop());
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}
}
