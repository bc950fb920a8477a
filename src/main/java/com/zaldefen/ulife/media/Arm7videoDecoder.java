/*
 * Implements VideoDecoder for the Arm7VideoDecoder native library, with each method a thin forward
 * to a static native function and the array length supplied where a size is needed. Unlike the
 * Arm6 variant, initRecordAAC, WriteAACFrame and UninitRecordAAC reach native code here; only
 * decoderNal3 is a stub returning 0. The class is package-private, so it is created only from
 * within this package.
 */
package com.zaldefen.ulife.media;

class Arm7videoDecoder extends VideoDecoder {

	/**
	 * Decodes size bytes from encodes, writing the picture into photo and its size into picsize;
	 * the return value is handed back unchanged.
	 */
	static private native int nativeDecoderNal(byte[] encodes, int size, byte[] photo, int[] picsize);

	static private native void nativeInitGlobal();

	static private native void nativeUninitGlobal();

	static private native int nativeInitDecoder();

	static private native void nativeUninitDecoder();

	static private native int nativeWriteAudio(byte[] audio, int size);

	static private native int nativeWriteVideo(byte[] video, int size);

	static private native int nativeInitRecord(String path, int mode);

	static private native void nativeUninitRecord();

	static private native int nativeInitAACEncode(int nChannels, int nSampleRate, int nSampleBit);

	static private native int nativeEncodeAAC(byte[] buff, int size, byte[] buffOut, int nDataLen);

	static private native void nativeUninitEncodeAAC();

	static private native int nativeInitAACDecode();

	static private native int nativeDecodeAAC(byte[] buffOut, int nDataLen, byte[] buffAAC, int nAACLen);

	static private native void nativeUninitAACDecode();

	static private native int nativeInitRecordAAC(String path, int nChannelCount, int nSampleRate, int nMP4Duration);

	// 保存后继AAC帧
	static private native int nativeWriteAACFrame(byte[] buff, int nDataLen, byte[] buffAAC, int nAACLen);

	static private native void nativeUninitRecordAAC();

	@Override
	public void initGlobal() {
		nativeInitGlobal();
	}

	@Override
	public void uninitGlobal() {
		nativeUninitGlobal();
	}

	@Override
	public int initDecoder() {
		return nativeInitDecoder();
	}

	@Override
	public void uninitDecoder() {
		nativeUninitDecoder();
	}

	@Override
	public int writeAudio(byte[] audio) {
		// The size comes from audio.length, so the whole array is written and a null array fails
		// before reaching native code.
		return nativeWriteAudio(audio, audio.length);
	}

	@Override
	public int writeVideo(byte[] video) {
		return nativeWriteVideo(video, video.length);
	}

	@Override
	public int decoderNal(byte[] encodes, byte[] photo, int[] picsize) {
		// encodes.length is the input size; photo and picsize must already be allocated for the
		// native side to fill.
		return nativeDecoderNal(encodes, encodes.length, photo, picsize);
	}

	static {
		// Runs on class initialisation, before any native method here can be called.
		System.loadLibrary("Arm7VideoDecoder");
	}

	@Override
	public int initRecord(String path, int mode) {
		return nativeInitRecord(path, mode);
	}

	@Override
	public void uninitRecord() {
		nativeUninitRecord();
	}

	@Override
	public int initAACEncoder(int nChannels, int nSampleRate, int nSampleBit) {
		return nativeInitAACEncode(nChannels, nSampleRate, nSampleBit);
	}

	@Override
	public int encodeAAC(byte[] buff, int nDataLen, byte[] buffAAC, int nAACLen) {
		return nativeEncodeAAC(buff, nDataLen, buffAAC, nAACLen);
	}

	@Override
	public void uninitAACEncoder() {
		nativeUninitEncodeAAC();
	}

	@Override
	public int initAACDecoder() {
		return nativeInitAACDecode();
	}

	@Override
	public int decodeAAC(byte[] buff, int nDataLen, byte[] buffAAC, int nAACLen) {
		return nativeDecodeAAC(buff, nDataLen, buffAAC, nAACLen);
	}

	@Override
	public void uninitAACDecoder() {
		nativeUninitAACDecode();
	}

	@Override
	public int initRecordAAC(String path, int nChannelCount, int nSampleRate, int nMP4Duration) {
		// Forwards the path, channel count, sample rate and MP4 duration unchanged and returns the
		// native result.
		return nativeInitRecordAAC(path, nChannelCount, nSampleRate, nMP4Duration);
	}

	@Override
	public int WriteAACFrame(byte[] buff, int nDataLen, byte[] buffAAC, int nAACLen) {
		// Passes both buffers and lengths unchanged, matching the native declaration's comment
		// about saving subsequent AAC frames.
		return nativeWriteAACFrame(buff, nDataLen, buffAAC, nAACLen);
	}

	@Override
	public void UninitRecordAAC() {
		nativeUninitRecordAAC();
	}

	@Override
	public int decoderNal3(byte[] conf, DecodedFrame decodeFrame, int[] picsize) {
		return 0;
	}
}
