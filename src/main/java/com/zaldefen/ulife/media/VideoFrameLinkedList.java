/*
 * Keeps a bounded queue of video frames. When add or addLast arrives with the list already at
 * maxSize, frames are dropped from the head until a key frame leads or the list is empty, and only
 * then is the new frame appended. addAll instead trims the head by plain count, and inserting at
 * the head or through indexed addAll throws UnsupportedOperationException.
 */
package com.zaldefen.ulife.media;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.media.MediaStreamer.VideoFrame;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 容量有限的视频帧列表，满时从头部丢弃帧直到下一个关键帧
 */
@SuppressWarnings("unchecked")
public class VideoFrameLinkedList extends LinkedList<VideoFrame>
{

  private final int maxSize;

  public VideoFrameLinkedList(int maxSize)
  {
    super();
    this.maxSize = maxSize;
  }

  public void add(int location, VideoFrame object)
  {
    // Trimming happens only at exactly maxSize. For example, K P P K P at maxSize 5 loses the
    // leading K, then P P, leaving K P, and the add gives K P X. With no later key frame the list
    // empties before the add.
    if (this.size() == maxSize)
    {
      try
      {
        VideoFrame first = this.getFirst();
        if (first.isKeyFrame())
        {// 当前的头部是关键帧是，删除第一个
          this.removeFirst();
        }
        while (this.size() > 0 && !this.getFirst().isKeyFrame())
        {// 删到头部为 关键帧 才停止
          this.removeFirst();
        }
      } catch (Exception e)
      {
        dbg.e(e);
      }
    }
    super.add(location, object);
  }

  @Override
  public boolean add(VideoFrame object)
  {
    if (this.size() == maxSize)
    {
      try
      {
        VideoFrame first = this.getFirst();
        if (first.isKeyFrame())
        {// 当前的头部是关键帧是，删除第一个
          this.removeFirst();
        }

        while (this.size() > 0 && !this.getFirst().isKeyFrame())
        {// 删到头部为 关键帧 才停止
          this.removeFirst();
        }
      } catch (Exception e)
      {
        dbg.e(e);
      }
    }
    return super.add(object);
  }

  @Override
  public boolean addAll(int location, Collection collection)
  {

    throw new UnsupportedOperationException();
  }

  @Override
  public boolean addAll(Collection collection)
  {
    // Overflow is counted without regard to key frames. For example, 8 held plus 5 incoming at
    // maxSize 10 removes the first 3 frames.
    int needRemove = this.size() + collection.size() - maxSize;
    if (needRemove > 0)
    {
      this.removeRange(0, needRemove);
    }
    return super.addAll(collection);
  }

  @Override
  public void addFirst(VideoFrame object)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addLast(VideoFrame object)
  {
    // Routed through add so the key-frame trim also applies here.
    this.add(object);
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (VideoFrame f : this)
    {
      sb.append(f.toString());
    }
    return sb.toString();
  }

}
