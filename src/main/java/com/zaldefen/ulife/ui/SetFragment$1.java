package com.zaldefen.ulife.ui;

/**
 * Saves the current user's push setting to the database.
 */
class SetFragment$1 implements Runnable{
	final SetFragment fragment;

	SetFragment$1(SetFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.dbHelper.setPushEnable(fragment.userName,fragment.adapter.isNeedPush());
	}
}
