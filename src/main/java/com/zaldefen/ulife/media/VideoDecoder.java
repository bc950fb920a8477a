package com.zaldefen.ulife.media;

import dordemex.net.gl.VideoRender;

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


  /** set in the result of send when the frame gave no picture to draw */
  public static final int RENDER_FAILED = 1;
  private final DecodedFrame lastFrame = new DecodedFrame();
  private final int[] lastSize = new int[2];

  /**
   * Decodes one H.264 frame (decoderNal3: RGB24 into a DecodedFrame) and hands the picture to
   * the renderer; the picture is kept for getLastVideoFrame.
   */
  public int send(byte[] frame, int timestamp, VideoRender render) {
    if (decoderNal3(frame, lastFrame, lastSize) <= 0 || lastFrame.data == null)
      return RENDER_FAILED;
    if (render != null)
      render.pushBuffer(lastFrame.data, lastSize[0], lastSize[1]);
    return 0;
  }

  /** A copy of the last picture (RGB24) when it has the size asked for, else null. */
  public byte[] getLastVideoFrame(int width, int height) {
    if (lastFrame.data == null || lastSize[0] != width || lastSize[1] != height)
      return null;
    return java.util.Arrays.copyOf(lastFrame.data, width * height * 3);
  }
}
