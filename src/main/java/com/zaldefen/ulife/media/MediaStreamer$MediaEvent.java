package com.zaldefen.ulife.media;

/**
 * toString gives the readable text, so use name() to get the constant itself.
 */
public enum MediaStreamer$MediaEvent {

	CONN_TIME_OUT("time out"), 
	CONN_DISCONNECT("disconnected");

	private String what;
	MediaStreamer$MediaEvent(String what) {
		this.what = what;
	}

	@Override
	public String toString() {
		return what;
	}
}
