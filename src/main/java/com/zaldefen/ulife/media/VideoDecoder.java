package com.zaldefen.ulife.media;

/**
 * Abstract set of codec and recording operations. Each init method is paired by name with an
 * uninit method.
 */
public abstract class VideoDecoder
{
  abstract public void initGlobal();

  abstract public void uninitGlobal();

  abstract public int initDecoder();

  abstract public void uninitDecoder();

  abstract public int initAACDecoder();

  abstract public void uninitAACDecoder();

  abstract public int initAACEncoder(int channel, int sample, int bit);

  abstract public void uninitAACEncoder();

  abstract public int decoderNal(byte[] src, byte[] dst, int[] p);

  abstract public int decoderNal3(byte[] src, DecodedFrame dst, int[] p);

  abstract public int decodeAAC(byte[] src, int frameEntry, byte[] dst, int iSize);

  abstract public int encodeAAC(byte[] src, int frameEntry, byte[] dst, int iSize);

  /**
   * Recording uses initRecord, then writeVideo and writeAudio, then uninitRecord. The AAC
   * recording path has its own init, write and uninit trio.
   */
  abstract public int initRecord(String dstPath, int audioFrameSize);

  abstract public void uninitRecord();

  abstract public int initRecordAAC(
      String path, int sampleRate, int channelCount, int bitrate);

  abstract public int WriteAACFrame(
      byte[] frame, int frameSize, byte[] dstBuf, int bufSize);

  abstract public void UninitRecordAAC();

  abstract public int writeVideo(byte[] frame);

  abstract public int writeAudio(byte[] frame);


}
