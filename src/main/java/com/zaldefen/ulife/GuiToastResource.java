/*
 * Runnable posted by Gui.toast(int): it loads the string resource into the shared toast and shows
 * it.
 */
package com.zaldefen.ulife;

class GuiToastResource implements Runnable {
	final Gui gui;
	private final int resId;

	GuiToastResource(Gui gui, int resid) {
		this.gui = gui;
		resId = resid;
	}

	@Override
	public void run() {
		gui.mToast.setText(resId);
		gui.mToast.show();
	}
}
