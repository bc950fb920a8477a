/*
 * Stand-in for the AAC library's DSP settings (not that library's code), written from
 * DSPSettingsDialog: the rows it lists and the values they hold. The stand-in DSP has an automatic
 * gain (AGC on/off, target peak AGC_LEVEL in dB below full scale) that AACPlayer applies to the
 * decoded PCM, and shows the decoded sample rate read-only.
 */
package com.spoledge.aacdecoder;

public class DSP {
	public enum E_CONFIG {
		AGC("AGC", true, false), AGC_LEVEL("AGC level (dB)", false, false), SAMPLE_RATE("Sample rate", false, true);

		public final String label;
		public final boolean isSwitch;
		public final boolean isReadOnly;

		E_CONFIG(String label, boolean isSwitch, boolean isReadOnly) {
			this.label = label;
			this.isSwitch = isSwitch;
			this.isReadOnly = isReadOnly;
		}

		public static E_CONFIG parse(int position) {
			return values()[position];
		}
	}

	public static class Configs {
		public float agc;
		public float agcLevel = 6;
		public float sampleRate;

		public float getValue(E_CONFIG c) {
			return c == E_CONFIG.AGC ? agc : c == E_CONFIG.AGC_LEVEL ? agcLevel : sampleRate;
		}

		public void setValue(E_CONFIG c, float value) {
			if (c == E_CONFIG.AGC) agc = value;
			else if (c == E_CONFIG.AGC_LEVEL) agcLevel = value;
		}
	}
}
