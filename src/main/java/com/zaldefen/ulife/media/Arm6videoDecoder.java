/*
 * Implements VideoDecoder by forwarding each call to a static native function in the
 * Arm6VideoDecoder library, filling in the array length where the native side takes an explicit
 * size. initRecordAAC, WriteAACFrame, UninitRecordAAC and decoderNal3 return 0 or do nothing and
 * call no native code, even though native declarations exist for the first three. Decoded output
 * comes back through caller-supplied arrays, not return values.
 */
package com.zaldefen.ulife.media;

public class Arm6videoDecoder extends VideoDecoder {

	/**
	 * The native side writes the decoded picture into photo and its size into picsize; the int
	 * return is passed straight back by decoderNal.
	 */
	private static native int nativeDecoderNal(byte[] encodes, int size, byte[] photo, int[] picsize);

	private static native void nativeInitGlobal();

	private static native void nativeUninitGlobal();

	private static native int nativeInitDecoder();

	private static native void nativeUninitDecoder();

	private static native int nativeWriteAudio(byte[] audio, int size);

	private static native int nativeWriteVideo(byte[] video, int size);

	private static native int nativeInitRecord(String path, int mode);

	private static native void nativeUninitRecord();

	private static native int nativeInitAACEncode(int nChannels, int nSampleRate, int nSampleBit);

	private static native int nativeEncodeAAC(byte[] buff, int size, byte[] buffOut, int nDataLen);

	private static native void nativeUninitEncodeAAC();

	private static native int nativeInitAACDecode();

	private static native int nativeDecodeAAC(byte[] buffOut, int nDataLen, byte[] buffAAC, int nAACLen);

	private static native void nativeUninitAACDecode();

	private static native int nativeInitRecordAAC(String path, int nChannelCount, int nSampleRate, int nMP4Duration);

	// 保存后继AAC帧
	private static native int nativeWriteAACFrame(byte[] buff, int nDataLen, byte[] buffAAC, int nAACLen);

	private static native void nativeUninitRecordAAC();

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
		// The size comes from the array itself, so callers pass exactly the bytes to write, and a
		// null array throws before the native call.
		return nativeWriteAudio(audio, audio.length);
	}

	@Override
	public int writeVideo(byte[] video) {
		return nativeWriteVideo(video, video.length);
	}

	@Override
	public int decoderNal(byte[] encodes, byte[] photo, int[] picsize) {
		// Uses encodes.length as the size; the caller must size photo and picsize for the native
		// side to fill.
		return nativeDecoderNal(encodes, encodes.length, photo, picsize);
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

	static {
		// Runs when the class initialises, so the library is loaded before any native method on
		// this class can be called.
		System.loadLibrary("Arm6VideoDecoder");
	}

	@Override
	public int initRecordAAC(String path, int nChannelCount, int nSampleRate, int nMP4Duration) {
		// Returns 0 without touching native code, and nativeInitRecordAAC is never called from
		// this class.
		return 0;
	}

	@Override
	public int WriteAACFrame(byte[] buff, int nDataLen, byte[] buffAAC, int nAACLen) {
		return 0;
	}

	@Override
	public void UninitRecordAAC() {
	}

	@Override
	public int decoderNal3(byte[] conf, DecodedFrame decodeFrame, int[] picsize) {
		return 0;
	}

}
