package com.zaldefen.ulife.ui;

import com.zaldefen.widget.SlideSwitch;

class IbabyIpcInfoConfigActivity$SwitchItemHolder extends IbabyIpcInfoConfigActivity$ViewHolder {

	public SlideSwitch slideSwitch;
	final IbabyIpcInfoConfigActivity outer;
	IbabyIpcInfoConfigActivity$SwitchItemHolder(IbabyIpcInfoConfigActivity activity){
		outer = activity;
	}
}
