/*
 * Stand-in for the AAC library's native decoder entry points (not that library's code), written
 * from DSPSettingsDialog. The DSP state is 1 while an AACPlayer has a working decoder; the settings
 * are kept here and applied by that player.
 */
package com.spoledge.aacdecoder;

public class Decoder {
	static final DSP.Configs settings = new DSP.Configs();

	public static int nativeDspState() {
		AACPlayer p = AACPlayer.current;
		return p != null && p.sampleRate > 0 ? 1 : 0;
	}

	public static synchronized void nativeDspGet(DSP.Configs out) {
		AACPlayer p = AACPlayer.current;
		out.agc = settings.agc;
		out.agcLevel = settings.agcLevel;
		out.sampleRate = p != null ? p.sampleRate : 0;
	}

	public static synchronized void nativeDspSet(DSP.Configs in) {
		settings.agc = in.agc == 1 ? 1 : 0;
		settings.agcLevel = Math.max(0, Math.min(40, in.agcLevel));
	}
}
