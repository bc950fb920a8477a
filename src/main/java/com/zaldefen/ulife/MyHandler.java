/*
 * Forwards each message to NoticeService.handleMessage, holding the service only weakly so pending
 * messages don't keep it alive; messages are dropped once it is collected.
 */
package com.zaldefen.ulife;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MyHandler extends Handler
{
	WeakReference mService;

	public MyHandler(NoticeService svc)
	{
		mService = new WeakReference(svc);
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);

		NoticeService svc = (NoticeService) mService.get();
		if (svc != null)
			svc.handleMessage(msg);
	}
}
