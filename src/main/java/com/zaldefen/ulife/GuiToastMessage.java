/*
 * Runnable posted by Gui.toast(String): it puts the text on the shared toast and shows it.
 */
package com.zaldefen.ulife;

class GuiToastMessage implements Runnable {
	final Gui gui;
	private final String msg;

	GuiToastMessage(Gui gui, String message) {
		this.gui = gui;
		msg = message;
	}

	@Override
	public void run() {
		gui.mToast.setText(msg);
		gui.mToast.show();
	}
}
