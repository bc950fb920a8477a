/*
 * Wraps a native AAC encoder from the aac-encoder library with two sets of calls: init, encode and
 * uninit return encoded bytes in a caller buffer, while initFile, encodeFile and uninitFile take a
 * file name and return nothing.
 */
package com.zaldefen.ulife.media;

public class AACEncoder {

	native public void init(int bitRate, int nChannels, int sampleRate, int nSampleBit);

	native public void uninit();
	
	native public int encode(byte[] in , int inSize , byte[] out , int outSize);
	
	native public void initFile(int bitRate, int nChannels, int sampleRate, int nSampleBit, String fileName);

	native public void uninitFile();
	
	native public void encodeFile(byte[] in);
	
	static {
		System.loadLibrary("aac-encoder");
	}
}
