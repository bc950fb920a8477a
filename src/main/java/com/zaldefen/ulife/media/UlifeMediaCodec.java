/*
 * Bridges the VideoDecoder operations to native code: each override forwards to a static native
 * method of the ulife_media_codec library, loaded when the class is initialised. Methods taking a
 * whole array pass data.length as the input length, while the AAC methods pass the caller's
 * lengths through unchanged. Setup and teardown come in matching init/uninit pairs for global
 * state, the video decoder, the AAC decoder and encoder, and recording. Because every native
 * method is static and receives no instance, any native state they keep cannot belong to one
 * object and is shared by all instances.
 */
package com.zaldefen.ulife.media;

/*
 * 媒体解码器
 */
public class UlifeMediaCodec extends VideoDecoder {
	
	private static native int nativeDecodeAAC(byte[] data, int inLen, byte[] out, int outLen);

	/**
	 * An int array lets native code hand a length back to Java, which a plain int argument cannot.
	 */
	private static native int nativeDecoderNal(byte[] data, int len, byte[] out, int[] outLen);
    
	private static native int nativeDecoderNal3(byte[] data, int len, DecodedFrame decodeFrame, int[] info);

	private static native int nativeEncodeAAC(byte[] inputBuffer, int inputBufferSize, byte[] out, int outLen);

	private static native int nativeInitAACDecode();

	private static native int nativeInitAACEncode(int channel, int sampleRate, int bitRate);

	private static native int nativeInitDecoder();

	private static native void nativeInitGlobal();

	private static native int nativeInitRecord(String filePath, int fileLength);

	private static native int nativeInitRecordAAC(String fileName, int channel, int sampleRate, int bitRate);

	private static native void nativeUninitAACDecode();

	private static native void nativeUninitDecoder();

	private static native void nativeUninitEncodeAAC();

	private static native void nativeUninitGlobal();

	private static native void nativeUninitRecord();

	private static native void nativeUninitRecordAAC();

	private static native int nativeWriteAACFrame(byte[] data, int len, byte[] out, int outlen);

	private static native int nativeWriteAudio(byte[] data, int len);

	private static native int nativeWriteVideo(byte[] data, int len);
	
	@Override
	public void UninitRecordAAC() {
		nativeUninitRecordAAC();
	}

	@Override
	public int WriteAACFrame(byte[] data, int len, byte[] out, int outlen) {
		return nativeWriteAACFrame(data, len, out, outlen);
	}

	@Override
	public int decodeAAC(byte[] data, int inLen, byte[] out, int outLen) {
		return nativeDecodeAAC(data, inLen, out, outLen);
	}

	@Override
	public int decoderNal(byte[] data, byte[] out, int[] outLen) {
		// The full array length is used, so the whole buffer is decoded; a null array throws
		// NullPointerException before native code runs.
		return nativeDecoderNal(data, data.length, out, outLen);
	}

	@Override
	public int encodeAAC(byte[] inputBuffer, int inputBufferSize, byte[] out, int outLen) {
		return nativeEncodeAAC(inputBuffer, inputBufferSize, out, outLen);
	}

	@Override
	public int initAACDecoder() {
		return nativeInitAACDecode();
	}

	@Override
	public int initAACEncoder(int channel, int sampleRate, int bitRate) {
		return nativeInitAACEncode(channel, sampleRate, bitRate);
	}

	@Override
	public int initDecoder() {
		return nativeInitDecoder();
	}

	@Override
	public void initGlobal() {
		nativeInitGlobal();
	}

	@Override
	public int initRecord(String filePath, int fileLength) {
		return nativeInitRecord(filePath, fileLength);
	}

	@Override
	public int initRecordAAC(String fileName, int channel, int sampleRate, int bitRate) {
		return nativeInitRecordAAC(fileName, channel, sampleRate, bitRate);
	}

	@Override
	public void uninitAACDecoder() {
		nativeUninitAACDecode();
	}

	@Override
	public void uninitAACEncoder() {
		nativeUninitEncodeAAC();
	}

	@Override
	public void uninitDecoder() {
		nativeUninitDecoder();
	}

	@Override
	public void uninitGlobal() {
		nativeUninitGlobal();
	}

	@Override
	public void uninitRecord() {
		nativeUninitRecord();
	}

	@Override
	public int writeAudio(byte[] data) {
		return nativeWriteAudio(data, data.length);
	}

	@Override
	public int writeVideo(byte[] data) {
		return nativeWriteVideo(data, data.length);
	}

	static {
		// Runs once at class initialisation, before any native method here can be called; if the
		// library is absent from the library path, UnsatisfiedLinkError is thrown instead.
		System.loadLibrary("ulife_media_codec");
	}
	
	@Override
	public int decoderNal3(byte[] data, DecodedFrame decodeFrame, int[] info) {
		// Like decoderNal, the input length is data.length; the DecodedFrame and info array are
		// handed to native code as the result holders.
		return nativeDecoderNal3(data, data.length, decodeFrame, info);
	}

}
