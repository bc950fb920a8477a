package com.zaldefen.ulife.media;

/**
 * Its only callback carries a MediaEvent, never frame or audio data.
 */
public abstract interface MediaStreamer$MediaEventListener
{
  public abstract void OnMediaDataException(MediaStreamer$MediaEvent mediaevent);
}
