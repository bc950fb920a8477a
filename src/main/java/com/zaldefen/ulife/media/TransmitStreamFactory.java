package com.zaldefen.ulife.media;

import java.util.Map;

public class TransmitStreamFactory {
	
	public static MediaStreamer create(String remote, Map param) {
		String lowerCase = remote.toLowerCase();
		
		if (lowerCase.startsWith("ssp://"))
			remote = remote.substring("ssp://".length());
		
		// The switch always takes case 1, so the final return null is not reached.
		switch (1) {
			case 1: 
				return new TransmitStreamService(remote, param);
		}
		
		return null;
	}

}
