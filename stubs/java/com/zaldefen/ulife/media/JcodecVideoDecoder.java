/*
 * Stand-in for the native decoder libraries (Arm6VideoDecoder, Arm7VideoDecoder,
 * ulife_media_codec), which can't be had; not the maker's code. H.264 decoding and MP4 writing
 * are handed to org.jcodec. VideoDecoderFactory picks it where no native library loads.
 * Its AAC members have no caller (the sound goes through com.spoledge.aacdecoder): they answer -1.
 */
package com.zaldefen.ulife.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;

public class JcodecVideoDecoder extends VideoDecoder {
	private H264Decoder decoder;
	private byte[][] yuv;
	private SeekableByteChannel recOut;
	private MP4Muxer muxer;
	private MuxerTrack track;
	private int recFps, recFrames;

	@Override public void initGlobal() {}
	@Override public void uninitGlobal() {}

	@Override
	public int initDecoder() {
		decoder = new H264Decoder();
		return 0;
	}

	@Override
	public void uninitDecoder() {
		decoder = null;
	}

	/** RGB24 into dst (when it is big enough); picsize gets width and height. */
	@Override
	public int decoderNal(byte[] src, byte[] dst, int[] picsize) {
		DecodedFrame f = new DecodedFrame();
		int n = decoderNal3(src, f, picsize);
		if (n <= 0 || dst == null || dst.length < n)
			return -1;
		System.arraycopy(f.data, 0, dst, 0, n);
		return n;
	}

	/** RGB24 into dst.data (grown as needed); returns its size, or -1 when no picture came out. */
	@Override
	public int decoderNal3(byte[] src, DecodedFrame dst, int[] picsize) {
		if (decoder == null)
			initDecoder();
		Picture pic;
		try {
			if (yuv == null)
				yuv = Picture.create(1920, 1088, ColorSpace.YUV420J).getData();
			pic = decoder.decodeFrame(ByteBuffer.wrap(src), yuv);
		} catch (RuntimeException e) {
			return -1;
		}
		if (pic == null)
			return -1;
		Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
		int w = pic.getCroppedWidth(), h = pic.getCroppedHeight(), size = w * h * 3;
		int x0 = pic.getCrop() == null ? 0 : pic.getCrop().getX(), y0 = pic.getCrop() == null ? 0 : pic.getCrop().getY();
		if (dst.data == null || dst.data.length < size)
			dst.data = new byte[size];
		byte[] p = rgb.getPlaneData(0);
		for (int y = 0, o = 0; y < h; y++)
			for (int i = ((y + y0) * pic.getWidth() + x0) * 3, e = i + w * 3; i < e; i++)
				dst.data[o++] = (byte) (p[i] + 128);
		dst.size = size;
		picsize[0] = w;
		picsize[1] = h;
		return size;
	}

	/** mode: frames per second of the file */
	@Override
	public int initRecord(String dstPath, int mode) {
		try {
			recOut = new FileOut(new File(dstPath));
			muxer = MP4Muxer.createMP4MuxerToChannel(recOut);
		} catch (IOException e) {
			return -1;
		}
		track = null;
		recFps = mode > 0 ? mode : 25;
		recFrames = 0;
		return 0;
	}

	/** One H.264 frame (Annex B); the track starts at the first frame that holds an SPS. */
	@Override
	public int writeVideo(byte[] frame) {
		if (muxer == null)
			return -1;
		try {
			ByteBuffer data = ByteBuffer.wrap(frame);
			if (track == null) {
				VideoCodecMeta meta = new H264Decoder().getCodecMeta(data.duplicate());
				if (meta == null)
					return -1;
				track = muxer.addVideoTrack(Codec.H264, meta);
			}
			boolean key = H264Utils.idrSlice(H264Utils.splitFrame(data.duplicate()));
			track.addFrame(Packet.createPacket(data, recFrames, recFps, 1, recFrames,
					key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
			recFrames++;
			return frame.length;
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	@Override
	public void uninitRecord() {
		try {
			if (muxer != null && track != null)
				muxer.finish();
			if (recOut != null)
				recOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		muxer = null;
		recOut = null;
	}

	/**
	 * The record file, written with plain file I/O as the native library does: an interrupt of the
	 * drawing thread, which stops a recording as the player is left, does not close it (a FileChannel
	 * would be closed, leaving the MP4 unfinished).
	 */
	static class FileOut implements SeekableByteChannel {
		private final RandomAccessFile file;
		private boolean open = true;

		FileOut(File f) throws IOException {
			file = new RandomAccessFile(f, "rw");
			file.setLength(0);
		}

		public int read(ByteBuffer dst) throws IOException {
			int n = file.read(dst.array(), dst.arrayOffset() + dst.position(), dst.remaining());
			if (n > 0)
				dst.position(dst.position() + n);
			return n;
		}

		public int write(ByteBuffer src) throws IOException {
			int n = src.remaining();
			byte[] b = new byte[n];
			src.get(b);
			file.write(b);
			return n;
		}

		public long position() throws IOException { return file.getFilePointer(); }
		public SeekableByteChannel setPosition(long p) throws IOException { file.seek(p); return this; }
		public long size() throws IOException { return file.length(); }
		public SeekableByteChannel truncate(long size) throws IOException { file.setLength(size); return this; }
		public boolean isOpen() { return open; }
		public void close() throws IOException { open = false; file.close(); }
	}

	@Override public int writeAudio(byte[] frame) { return -1; }
	@Override public int initAACDecoder() { return -1; }
	@Override public void uninitAACDecoder() {}
	@Override public int initAACEncoder(int channel, int sample, int bit) { return -1; }
	@Override public void uninitAACEncoder() {}
	@Override public int decodeAAC(byte[] src, int frameEntry, byte[] dst, int iSize) { return -1; }
	@Override public int encodeAAC(byte[] src, int frameEntry, byte[] dst, int iSize) { return -1; }
	@Override public int initRecordAAC(String path, int sampleRate, int channelCount, int bitrate) { return -1; }
	@Override public int WriteAACFrame(byte[] frame, int frameSize, byte[] dstBuf, int bufSize) { return -1; }
	@Override public void UninitRecordAAC() {}
}
