/*
 * Single-method callback interface whose implementers are notified through initDecodeOK().
 */
package com.spoledge.aacdecoder;

public interface InitOK {
	void initDecodeOK();
}
