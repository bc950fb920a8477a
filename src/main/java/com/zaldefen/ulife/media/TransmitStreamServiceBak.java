/*
 * Streams live video and audio from a networked camera over a single TCP socket, sends it control
 * requests and pairs each reply with the request that awaited it. open() starts a reader thread
 * that connects, logs in and then loops in receivePackage. That loop routes media frames into
 * bounded queues and command replies to listeners. Outgoing packages go through a single-thread
 * executor, so they leave in call order. A Timer sends heartbeats, checks pending requests for
 * timeouts every second and can poll temperature, while a HandlerThread-backed VideoChecker
 * reports a disconnect when video stops arriving; close() stops the thread and timer, and open()
 * calls it first so the object can be reopened.
 */
package com.zaldefen.ulife.media;

import static com.zaldefen.ulife.media.TransmitCommand.*;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.media.SSPPackage.SspKey;
import com.zaldefen.ulife.media.SSPPackage.SspType;
import com.zaldefen.ulife.ui.PlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements Runnable so open() can run the connect-and-receive loop in run() on its own thread,
 * runThread.
 */
public class TransmitStreamServiceBak extends MediaStreamer implements
		Serializable, Runnable {
	public static final int CONNECT_TIMEOUT = 15;// 超时了 15s
	/**
	 * Capacity of the video and audio queues; putOneVideoFrame starts trimming at 49, so the add
	 * that follows never meets a full queue.
	 */
	public static final int MAX_CACHED_FRAMES = 50;
	private static final int MSG_CHECK_VIDEO = 101;
	private static final int MSG_NO_VIDEO_ANY_MORE = 102;
	private static final int MSG_RECHECK_VIDEO = 103;
	/**
	 * Silence window for VideoChecker: if no video frame arrives within 10 000 ms of a check, the
	 * listener gets CONN_DISCONNECT.
	 */
	private static final long DURATINO_CHECK_VIDEO = 10 * 1000;// 10s没收到数据，则认为中止了
	private static final String REQ_ARG_WAIT = "Wait";
	private static final String REQ_ARG_DATA = "Data";
	private static final String REQ_VAL_TURE = "1";
	/**
	 * Package content is read in slices of at most 8192 bytes into contentBuf, so a large package
	 * never needs a read buffer sized to its whole length.
	 */
	private static final int CONTENT_CHUNK_SIZE = 8 * 1024;

	private Timer hbTimer;
	private Thread runThread;
	/**
	 * Writes also run off the caller's thread, and write failures surface as listener callbacks
	 * rather than as exceptions to the caller.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(); // 按发送顺序逐个写包

	/**
	 * Opened in connect() but only used by disconnect() for wakeup and close; reads go straight
	 * through the blocking peer channel.
	 */
	private Selector selector; // 通迅事件选择子
	SocketChannel peer; // 通信对方
	final int DEFAULT_PORT = 5552;
	/**
	 * Set by close(); run() leaves its receive loop when it sees it, and connect() uses it to stay
	 * silent about failures caused by stopping.
	 */
	private boolean bStop; // 停止标志

	// 用于管理回调
	private TransmitEventListener eventListner;
	private ConnectSuccessListener mConnectListener;//连接成功回调对象
	
	private static final long serialVersionUID = 2833348514375084026L;
	private HandlerThread mCheckerThread;
	private VideoChecker mVideoChecker;
	/**
	 * Seconds a package in sentOverList may wait for its reply; checkTimeout multiplies this by
	 * 1000 and skips the check entirely when it is zero or negative.
	 */
	private long request_timeout = 10;
	private int start = 1;

	// 事件列表
	private LinkedList<EventVideo> eventVideoList;

	
	/**
	 * Timestamp of the last accepted or skipped video frame; 0 means none yet, and open() resets
	 * it so the first frame of a new session is re-anchored.
	 */
	private long lastTimeStamp = 0;

	/**
	 * While true, zero-byte reads in receive() count toward its error limit and HeartBeatTask does
	 * not report write failures.
	 */
	boolean isRequestVideo = false;
	private boolean isStartDownload = false;
	private int videoStream = 1;
	/**
	 * Reusable reply package and its buffer for sendResponse, which locks the buffer and rewinds
	 * it after each write.
	 */
	private SSPPackage reSspPackage = new SSPPackage(0);
	private ByteBuffer resBuffer = reSspPackage.getByteBuffer();
	/**
	 * Reused by receivePackage for every package; only the reader thread touches them, and each
	 * call resets them before reading.
	 */
	private ByteArrayOutputStream tmpOutStream = new ByteArrayOutputStream();
	private ByteBuffer headBuf = ByteBuffer.allocate(SSPPackage.HEAD_SIZE);
	private ByteBuffer contentBuf = ByteBuffer.allocate(CONTENT_CHUNK_SIZE);

	PipedOutputStream pipedOutputStream;
	/**
	 * Filled by putOneVideoFrame on the reader thread and drained by getOneVideoFrame; bounded at
	 * MAX_CACHED_FRAMES.
	 */
	private ArrayBlockingQueue<VideoFrame> videoFrames;
	private List<VideoFrame> mVideoFrames;
	/**
	 * Raw audio payloads; putOneAudioFrame drops a payload when all 50 slots are full.
	 */
	private ArrayBlockingQueue<byte[]> audioFrames;
	
	/**
	 * Sets the port to DEFAULT_PORT whatever the base constructor chose, and creates the queues
	 * and pending-request lists once so they outlive open()/close() cycles.
	 */
	public TransmitStreamServiceBak(String IP, Map paramMap) {
		super(IP, paramMap);
		port = DEFAULT_PORT;
		videoFrames = new ArrayBlockingQueue<VideoFrame>(MAX_CACHED_FRAMES);
		mVideoFrames = Collections.synchronizedList(new LinkedList<VideoFrame>());
		audioFrames = new ArrayBlockingQueue<byte[]>(MAX_CACHED_FRAMES);
		sentOverList = new Vector<SSPPackage>();
		notOverList = new Vector<SSPPackage>();
	}

	/**
	 * Requests that expect a reply, in send order; checkTimeout expires them from the head and
	 * receiveTransmit_ACK removes them on a match.
	 */
	private List<SSPPackage> sentOverList;
	/**
	 * Second pending list, searched by receiveTransmit_ACK only when sentOverList has no match;
	 * checkTimeout never expires its entries.
	 */
	private List<SSPPackage> notOverList;

	/**
	 * Stamps the send time and the command code the reply will carry, so receiveTransmit_ACK can
	 * match the reply later.
	 */
	private void addNotOverList(SSPPackage sspp,int missCmd) {
		sspp.setSendTime();
		sspp.setAckCommand(missCmd);
		notOverList.add(sspp);
	}

	
	/**
	 * Outgoing intercom buffers, created by openIntercom with room for 10; sendAudioData drops a
	 * buffer when the queue is full or not yet created.
	 */
	ArrayBlockingQueue<ByteBuffer> intercommData;
	Thread intercommThread;
	boolean bIntercomm;
	/**
	 * Renders a byte as eight 0/1 characters, most significant bit first; masking each shift with
	 * 1 hides sign extension, so 5 gives 00000101 and -1 gives 11111111.
	 */
	public static String byteToBit(byte b) {
		return "" + ((b >> 7) & 0x1) + ((b >> 6) & 0x1)
				+ ((b >> 5) & 0x1) + ((b >> 4) & 0x1)
				+ ((b >> 3) & 0x1) + ((b >> 2) & 0x1)
				+ ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
	}
	
	/**
	 * Opens a blocking channel to hostAddr:port, then queues the login package followed by the
	 * audio-state query; both go through the single sender thread, so login is written first. Any
	 * exception, including a connect timeout, returns false and reports CONN_TIME_OUT, unless
	 * close() has already set bStop.
	 */
	private boolean connect() {
		try {
			SocketAddress remote = null;
			selector = Selector.open();
			remote = new InetSocketAddress(hostAddr, port);// 地址
			dbg.d("Connect to:" + remote.toString());
			peer = SocketChannel.open();
			peer.socket().setSoTimeout(10000);// 套接字操作时的读取超时时间限制
			peer.configureBlocking(true);// 使得连接为阻塞模式(如果为true)
			try {
				peer.connect(remote);
			} catch (SocketTimeoutException e) {
				dbg.e("con-timeout: " + e);
				throw e;
			}catch (AssertionError e) {
				e.printStackTrace();
			}
			dbg.d("Connect to:" + remote.toString() + " sucess!");
			// Queued first, so it precedes every other package written on this connection.
			sendLoginPackage();
			//开启连接后，必须查询一次 音乐播放状态
			getMusicPlaybackState();
			//连接成功。回调 activity 的 连接成功处理 接口
			if(mConnectListener != null){
				mConnectListener.connectSuccess();
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			dbg.d("Connect " + " Failed!" + "  dataListener:" + dataListener+ "  bStop:" + bStop);
			if (dataListener != null && !bStop) {
				dataListener.OnMediaDataException(MediaEvent.CONN_TIME_OUT);
			}
			return false;
		}
	}

	/**
	 * Deletes depth-first, children before their directory, since a non-empty directory cannot be
	 * deleted; when listFiles returns null on an I/O error, only the directory itself is
	 * attempted.
	 */
	public static void deleteAllFiles(File root) {
		if (root.isFile()) {
			root.delete();
		} else if (root.isDirectory()) {
			File files[] = root.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteAllFiles(f);
				}
			}
			root.delete();
		}
	}

	/**
	 * Clears dataListener before closing the socket, so the exception the reader thread then gets
	 * from the closed channel is not reported as CONN_DISCONNECT by run(). The selector is woken
	 * and closed last; an exception while closing the channel returns before that.
	 */
	private void disconnect() {
		dataListener = null;
		
		try {
			if (peer != null) {
				peer.socket().close();
				peer.close();
			}
			if(selector==null){
				return;
			}
			selector.wakeup();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			selector.close();
		} catch (Exception e1) {
		}
	}

	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = android.os.Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
			dbg.e(e.toString());
		}
		return version;
	}

	/**
	 * Reads the whole file into an array sized by File.length() and returns null if the file
	 * cannot be opened or read; callers put that result straight into a package.
	 */
	private byte[] getFileBytes(String f) {
		File file = null;
		FileInputStream inputStream = null;
		dbg.d("filePath:" + f);
		try {
			file = new File(f);
			long fileLength = file.length();
			inputStream = new FileInputStream(f);
			byte[] buf = new byte[(int) fileLength];
			inputStream.read(buf, 0, (int) fileLength);
			dbg.d("fileLength:" + fileLength + ", byteLength:" + buf.length);
			inputStream.close();
			return buf;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reports a package whose reply did not arrive in time as a CMD_TIME_OUT event carrying that
	 * package.
	 */
	private void onPackageTimeout(SSPPackage pkg) {
		TransmitEvent event = new TransmitEvent(TransmitCommand.CMD_TIME_OUT);
		event.attach(pkg);
		onTransmitEvent(event);
	}

	/**
	 * Reports a package whose write failed as a CMD_UNKNOW_ERROR event carrying that package.
	 */
	final void onUnknowError(SSPPackage pkg) {
		TransmitEvent event = new TransmitEvent(TransmitCommand.CMD_UNKNOW_ERROR);
		event.attach(pkg);
		onTransmitEvent(event);
	}

	/**
	 * Splits incoming packages: one with a media type and a Data parameter is a video or audio
	 * frame, and anything else is a command reply. Temperature replies go straight to their
	 * listeners; all other replies go to receiveTransmit_ACK to be matched against pending
	 * requests.
	 */
	private void onReceivedPackage(SSPPackage rspPackage) {

		if (rspPackage == null) {
			return;
		}

		int ackCommand = rspPackage.getTransmitCmdCode();
		SspType type = rspPackage.getSspType();
		byte[] videoData = rspPackage.getParam(REQ_ARG_DATA);
		if (type!=null&&videoData != null) {
			switch (type) {// 流媒体
			case VIDEO:
				VideoFrame frame = new VideoFrame(TransmitStreamServiceBak.this, videoData);
				putOneVideoFrame(frame);
				break;
			case AUDIO:
				// Audio is queued only while an audio stream exists, that is between
				// createAudioStream and closeAudioStream.
				if (pipedOutputStream != null) {
					VideoFrame audio = new VideoFrame(this,	videoData);
					byte[] audioData = audio.getFrameData();
					if (audioData != null) {
						putOneAudioFrame(audioData);
					}
				}
			default:
				break;
			}
		} else {// 命令应答
			if (ackCommand == COMMAND_PARAM_CUR_TEMP_HIM_ACK.CODE) {// 当前温度
				byte[] data = rspPackage.getParam("TaRHValue");
				if (data == null) {
					dbg.e("获取当前温度失败...");
				} else {
					dbg.e("获取到当前温度: " + new String(data));
					// mOnDataRespListener must be set before a current reading arrives.
					mOnDataRespListener.getDataCurrentlySuccess(new String(data));
				}

			} else if (ackCommand == COMMAND_PARAM_HIS_TEMP_HIM_ACK.CODE) {// 历史温度
				dbg.e("获取到历史温度: ", COMMAND_PARAM_HIS_TEMP_HIM_ACK, ackCommand);
				receiveHisHumitrue( rspPackage);

			} else {

				receiveTransmit_ACK(rspPackage);
			}

		}
	}

	/**
	 * Writes the HisData parameter, which must be present, to humitrue.gz in a per-device folder
	 * named after the Id parameter, then passes the file path to mUpdateHistoryHumitrueListener.
	 * The folder is deleted and recreated first, so although the stream opens in append mode the
	 * file holds only this reply's data.
	 */
	private void receiveHisHumitrue(SSPPackage ssp) {

		 byte[] humitrue =  ssp.getParam("HisData");
		dbg.d("历史温度数据长度.humitrue.length\t:\t"+humitrue.length);
		String path = AppData.workingPath + "humitrue" + File.separator
				+ paramMap.get("Id");
		File cacheDir = new File(path);
		if (cacheDir.exists()) {
			dbg.i("历史温度 rm old dirs: "
					+ cacheDir.getAbsolutePath());
			TransmitStreamServiceBak.deleteAllFiles(cacheDir);
		}
		if (!cacheDir.exists()) {// 不存在，就创建
			dbg.i("历史温度 mkdirs: " + cacheDir.getAbsolutePath());
			cacheDir.mkdirs();
		}

		FileOutputStream out = null;
		 
		try {
			String filePath = path + File.separator + "humitrue.gz";
			File gzFile = new File(filePath);
			if(!gzFile.exists()){
				dbg.i("历史温度 create gz file: "
						+ filePath);
				gzFile.createNewFile();
			}
			out = new FileOutputStream(filePath,true);
			out.write(humitrue);
			out.close();
			mUpdateHistoryHumitrueListener.getDataHistorySuccess(filePath);
		} catch (FileNotFoundException e) {
			dbg.e("历史温度, FileNotFoundException", e);
			e.printStackTrace();
		} catch (IOException e) {
			dbg.e("历史温度, IOException", e);
			e.printStackTrace();
		}
	}

	/**
	 * Reads one package: exactly HEAD_SIZE header bytes, then the content length the header
	 * declares, in slices of at most CONTENT_CHUNK_SIZE, all gathered in tmpOutStream. A
	 * 20000-byte body arrives as slices of 8192, 8192 and 3616. A short slice or an unparsable
	 * package yields null; a short header or a negative length throws IOException, which ends
	 * run()'s loop.
	 */
	private SSPPackage receivePackage(SocketChannel ch) throws IOException {
		SSPPackage pkg = null;
		int readLen;
		
		headBuf.clear();

		tmpOutStream.reset();
		try{
			readLen = receive(ch, headBuf, SSPPackage.HEAD_SIZE);
		}catch(Exception ee){
			ee.printStackTrace();
			dbg.i( "ee="+ee);
			throw new IOException();
		}

		if (readLen != SSPPackage.HEAD_SIZE) {
			dbg.d( "readLen != 14");
			throw new IOException();
		}
		// headBuf's backing array is exactly HEAD_SIZE long, so the whole array is the header.
		byte[] headdata = headBuf.array();
		tmpOutStream.write(headdata);
		int contentLen = SSPPackage.getContentLength(headdata);
		if (contentLen < 0) {
			dbg.d( "contentLen < 0");
			throw new IOException();
		}
		int totalLen = 0;
		while (totalLen < contentLen) {
			int chunkLen = Math.min(contentLen - totalLen, CONTENT_CHUNK_SIZE);
			contentBuf.clear();
			// Limiting the buffer to the slice size keeps read() from consuming bytes that belong
			// to the next package.
			contentBuf.limit(chunkLen);
			readLen = receive(ch, contentBuf, chunkLen);
			if (readLen != chunkLen) {
				break;
			}
			tmpOutStream.write(contentBuf.array(), 0, chunkLen);
			totalLen += readLen;
		}
		if (totalLen == contentLen) {
			try {
				pkg = new SSPPackage(tmpOutStream.toByteArray());
			} catch (Exception e1) {
				e1.printStackTrace();
				pkg = null;
			}
		}
		return pkg;
	}

	/**
	 * Calls read() until at least length bytes have arrived; buf's limit caps each read. End of
	 * stream counts as an error, and so does a zero-byte read while video is requested; the third
	 * consecutive error throws IOException, and any read that returns data resets the count.
	 * Zero-byte reads while video is not requested just retry.
	 */
	private int receive(SocketChannel ch, ByteBuffer buf, int length)
			throws IOException {
		int ret = 0;
		int len = 0;
		int readErrorTimes = 0;// 读到无字节
		int readErrorMaxTimes = 2;// 最多连续读判断次数
		while (length > ret) {
			try {
				len = ch.read(buf);
			} catch (Exception e1) {
				throw new IOException();// 异常退出
			}
			if (len > 0) {
				ret += len;
				readErrorTimes = 0;
			} else if (len < 0 || isRequestVideo) {
				if (len < 0) {
					readErrorTimes++;
					if (readErrorTimes > readErrorMaxTimes) {
						throw new IOException();// 异常退出
					}
				} else {
					dbg.d("read 0 byte");
					readErrorTimes++;
					if (readErrorTimes > readErrorMaxTimes) {
						throw new IOException();// 异常退出
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Queues a chunk of a downloaded event file, but only while downloading is enabled. A chunk
	 * with a non-zero file length empties the queue first, so earlier chunks that getEventVideo
	 * has not yet taken are discarded.
	 */
	public void receiveEventVideo(SSPPackage rspPackage) {
		if (isStartDownload) {
			byte[] fileData = rspPackage.getAlarmEventData();
			int fileLength = rspPackage.getAlarmEventLength();
			int dataSize = rspPackage.getEventDataSize();

			if (fileData != null) {
				EventVideo event = new EventVideo(this, fileLength, dataSize,
						fileData);
				if (eventVideoList == null) {
					// Created lazily on the reader thread; getEventVideo and clearVideoList treat
					// null as an empty list.
					eventVideoList = new LinkedList<EventVideo>();
				}
				synchronized (eventVideoList) {
					if (fileLength != 0) {
						dbg.d("fileLength:" + fileLength);
						eventVideoList.clear();
					}
					eventVideoList.add(event);
				}
			}
		}
	}
	
	/**
	 * Routes the current reading to mOnDataRespListener and the history reply to
	 * receiveHisHumitrue.
	 */
	private void receiveTEMP_HIM_ACK(int ackCommand,SSPPackage rspPackage) {
		if (ackCommand == COMMAND_PARAM_CUR_TEMP_HIM_ACK.CODE) {
			byte[] data = rspPackage.getParam("TaRHValue");
			mOnDataRespListener.getDataCurrentlySuccess(new String(data));
		} else if (ackCommand == COMMAND_PARAM_HIS_TEMP_HIM_ACK.CODE) {
			receiveHisHumitrue(rspPackage);
		}
	}

	/**
	 * Pairs a reply with its request by comparing the reply's command code with each pending
	 * package's expected code. It searches sentOverList first, then notOverList, and removes the
	 * first match. Only matched replies, or ones carrying a RetAudio parameter, are dispatched as
	 * a TransmitEvent; media download replies also go to receiveEventVideo whether matched or not.
	 */
	private void receiveTransmit_ACK(SSPPackage rspPackage) {
		int nCmdParam = rspPackage.getTransmitCmdCode();
		String RetAudio = rspPackage.getString("RetAudio");
		SSPPackage receiveSSPPackage = null;
		dbg.d("回复的包: nCmdParam:" + nCmdParam + ",  RetAudio:" + RetAudio);
		synchronized (sentOverList) {
			for (SSPPackage pkg : sentOverList) {
				dbg.d("对应发送的命令:" + pkg.getAckCommand());
				if (nCmdParam == pkg.getAckCommand()) {
					// The list is only modified right before break, so the iterator is never
					// advanced after the removal.
					sentOverList.remove(pkg);
					receiveSSPPackage = rspPackage;
					break;
				}else if (RetAudio != null && "RetAudio".equals(pkg.getAckCommand())) {
					sentOverList.remove(pkg);
					receiveSSPPackage = rspPackage;
					break;
				}
			}
		}

		if (receiveSSPPackage == null) {// 如果没找见,再遍历一遍
			synchronized (notOverList) {
				for (SSPPackage pkg : notOverList) {
					if (nCmdParam == pkg.getAckCommand()) {
						notOverList.remove(pkg);
						receiveSSPPackage = rspPackage;
						break;
					}
				}
			}

		}
		if (RetAudio != null) {
			receiveSSPPackage = rspPackage;

		}

		if (nCmdParam==TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_ACK.CODE) {
			receiveEventVideo(rspPackage);
		}

		if (receiveSSPPackage != null) {
			TransmitEvent event = new TransmitEvent(TransmitCommand.parse(nCmdParam));
			event.attach(receiveSSPPackage);
			onTransmitEvent(event);
		}
	}
	

	/**
	 * Hands the write to the sender thread and returns at once. Every failure, including a null
	 * peer before connect finishes, is reported as CONN_DISCONNECT to dataListener and as
	 * CMD_UNKNOW_ERROR through onTransmitEvent. Requests that expect a reply are added to
	 * sentOverList before this call, so even a fast reply finds its request.
	 */
	private void sendPacakge(final SSPPackage sspp) {
		final ByteBuffer byteBuffer = sspp.getByteBuffer();
		// 包内可能含有登录密码，只记录长度
		dbg.w("sending a pkg, length: " + byteBuffer.array().length);
		sender.execute(new Runnable() {

			@Override
			public void run() {
				try {
					peer.write(byteBuffer);
					// Rewinding lets the same package buffer be written again later.
					byteBuffer.rewind();

				} catch (IOException e) {
					e.printStackTrace();
					if (dataListener != null) {
						dataListener
								.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
					}
					onUnknowError(sspp);
				} catch (NotYetConnectedException e) {// 连接未建立
					dbg.e("e:" + e.getStackTrace()[1], e);
					if (dataListener != null) {
						dataListener
								.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
					}
					onUnknowError(sspp);
				} catch (NullPointerException e) {
					dbg.e("e:" + e.getStackTrace()[1], e);
					if (dataListener != null) {
						dataListener
								.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
					}
					onUnknowError(sspp);
				} catch (IllegalArgumentException e) {
					dbg.e("e:" + e.getStackTrace()[1], e);
					if (dataListener != null) {
						dataListener
								.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
					}
					onUnknowError(sspp);
				} catch (Exception e) {
					dbg.e("e:" + e.getStackTrace()[1], e);
					if (dataListener != null) {
						dataListener
								.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
					}
					onUnknowError(sspp);
				}
			}
		});
	}

	/**
	 * Writes the shared reply buffer on the caller's thread; the lock and the rewind in finally
	 * leave the buffer ready for the next writer, even after a failed write.
	 */
	private void sendResponse() {
		synchronized (resBuffer) {
			try {
				peer.write(resBuffer);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				resBuffer.rewind();
			}
		}
	}

	@Override
	public void LEDLight(boolean isLEDLight) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_NOISE_ENABLE_REQ,
				true);

		sspPackage.muteLED(isLEDLight);

		sendPacakge(sspPackage);

	}

	@Override
	public void callPreset() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_CALL_PREST);

		sendPacakge(sspPackage);

	}

	/**
	 * Runs every second from TimeOutChecker and holds the list lock, so replies cannot remove
	 * entries mid-scan. Because sentOverList is in send order, only the head needs checking: heads
	 * older than request_timeout seconds are removed and reported until a fresh one is reached.
	 * With the default of 10, a package sent 10 001 ms ago expires, and one sent 9 999 ms ago
	 * stops the scan.
	 */
	public void checkTimeout() {

		synchronized (sentOverList) {
			if (request_timeout <= 0) {
				return;
			}
			int size = sentOverList.size();
			if (size <= 0) {
				return;
			}
			dbg.d("checkTimeout:" + size);
			SSPPackage firstPkg = sentOverList.get(0);
			while (firstPkg != null
					&& (System.currentTimeMillis() - firstPkg.getSendTime() > (request_timeout * 1000))) {
				dbg.d("删除超时的包");
				sentOverList.remove(0);
				onPackageTimeout(firstPkg);
				if (sentOverList.size() <= 0) {
					break;
				}
				firstPkg = sentOverList.get(0);
			}
		}
	}

	public void clearData() {
		videoFrames.clear();
		audioFrames.clear();
	}

	public void clearVideoList() {
		if (eventVideoList != null) {
			synchronized (eventVideoList) {
				dbg.d("eventVideoList:" + eventVideoList.size());
				eventVideoList.clear();
			}
		}
	}

	/**
	 * Sets bStop before disconnecting, so run() and connect() treat the resulting socket errors as
	 * a stop rather than a failure. A cancelled Timer accepts no new tasks, so open() always
	 * builds a fresh one.
	 */
	@Override
	public void close() {
		dbg.d(" close start hbTimer" + hbTimer + ",   runThread:"+ runThread);
		bStop = true;
		disconnect();
		if (hbTimer != null) {
			hbTimer.cancel();
			hbTimer.purge();
		}
		if (runThread != null) {
			runThread.interrupt();
		}
		dbg.d(" close end");
	}

	// -----------begin audio related
	// --------------------------------------------
	public void closeAudioStream() {
		if (pipedOutputStream != null) {
			try {
				pipedOutputStream.close();
				pipedOutputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Must be called before audio arrives; onReceivedPackage drops audio payloads while
	 * pipedOutputStream is null.
	 */
	public void createAudioStream() {
		pipedOutputStream = new PipedOutputStream();
	}

	@Override
	public void deleteEvent(String fileName) {
		// Requests built with a reply command go into sentOverList so their reply can be matched
		// and the request timed out; requests without one, such as the PTZ commands, are sent
		// without tracking.
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_MEDIA_DELETE_REQ,
				COMMAND_PARAM_TRANSMIT_MEDIA_DELETE_ACK);
		sspPackage.setOperationalFile(fileName);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	@Override
	public void downloadEvent(String fileName) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_REQ,
				COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_ACK);
		sspPackage.setOperationalFile(fileName);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	@Override
	public void eachTimeSnap(int time) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(
						COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_SNAP_TIMER_REQ,
						true);
		sspPackage.setTimeSanpInterval(time);
		sendPacakge(sspPackage);
	}

	@Override
	public void enableMirrorMode(boolean flag) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_IMAGE_MIRROR_REQ);

		sspPackage.muteMirrorMode(flag);
		sendPacakge(sspPackage);

	}

	@Override
	public void flipH() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_FLIP_H);
		sendPacakge(sspPackage);
	}

	@Override
	public void flipV() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_FLIP_V);
		sendPacakge(sspPackage);
	}

	@Override
	public void formatDevTF() {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_MEDIA_FMT_REQ,
				COMMAND_PARAM_TRANSMIT_MEDIA_FMT_ACK);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	public void getAlertState() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(
				COMMAND_PARAM_ALARM_GET_STATE,
				true);
		sendPacakge(sspPackage);
	}

	public PipedOutputStream getAudioStream() {
		return pipedOutputStream;
	}

	// 定时获取实时温湿度
	public void getCurrentlyHumiture() {
		// Schedules a temperature request 1 s from now and then every 30 s on the heartbeat timer.
		// Before the first open() there is no timer and nothing happens; after close() the
		// cancelled timer rejects the task.
		if (hbTimer != null) {
			hbTimer.schedule(new RtHumitureRequester(), 1000, 30 * 1000);
		}
	}
	@Override
	public void getDayEvent(String date) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_DAY_EVENT_REQ,
				COMMAND_PARAM_TRANSMIT_DAY_EVENT_ACK);
		sspPackage.setRequestEvents(date);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	@Override
	public void getDevInfo() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(
						COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_REQ,
						COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_ACK);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	/**
	 * Returns chunks in arrival order, or null when none are queued.
	 */
	public EventVideo getEventVideo() {
		if (eventVideoList != null) {
			synchronized (eventVideoList) {
				if (eventVideoList.size() > 0) {
					return eventVideoList.remove();
				}
			}
		}
		return null;
	}

	// 获取历史温度
	public void getHistoryHumiture() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(
						COMMAND_PARAM_HIS_TEMP_HIM_REQ,
						COMMAND_PARAM_HIS_TEMP_HIM_ACK);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	@Override
	public void getMonthEvent(String month) {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_MONTH_EVENT_REQ,
				COMMAND_PARAM_TRANSMIT_MONTH_EVENT_ACK);
		sspPackage.setRequestEvents(month);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	@Override
	public void getMusicPlaybackState() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(
						COMMAND_PARAM_TRANSMIT_AUDIO_STATE_REQ,
						COMMAND_PARAM_TRANSMIT_AUDIO_STATE_ACK);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	/**
	 * Polls every 10 ms until a payload is queued, with no upper bound on the wait, then takes it.
	 */
	@Override
	public byte[] getOneAudioPack(int timeout) throws InterruptedException {

		while (audioFrames.size() < 1) {
			Thread.sleep(10);
		}
		byte[] data = audioFrames.take();

		return data;

	}

	/**
	 * With timeout <= 0, returns a frame only if one is already queued. Otherwise it sleeps 100,
	 * 200, 300 ms and so on, growing by 100 each round, until a frame appears or the step reaches
	 * timeout. For timeout 500 that is at most 100+200+300+400 = 1000 ms before a final poll,
	 * which may return null.
	 */
	@Override
	public VideoFrame getOneVideoFrame(int timeout) {
		VideoFrame frame = null;
		try {
			if (timeout <= 0) {
				if (videoFrames.size() < 1) {// 没有直接返回,不等待
					return null;
				}
				frame = videoFrames.take();
			} else {
				int ntime = 100;
				while (videoFrames.size() < 1) {
					if (ntime >= timeout) {
						break;
					}
					Thread.sleep(ntime);
					ntime += 100;
				}
				frame = videoFrames.poll();

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return frame;
	}

	public int getVideoStream() {
		return videoStream;
	}

	@Override
	public void lockEvent(boolean flag, String fileName) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_MEDIA_LOCK_REQ,
				COMMAND_PARAM_TRANSMIT_MEDIA_LOCK_ACK);
		sspPackage.muteFileLock(fileName, flag);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	@Override
	public void motionDetection(boolean flag) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(
						COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_MOTION_DET_ENABLE_REQ,
						true);

		sspPackage.muteMotionDectecion(flag);
		sendPacakge(sspPackage);

	}

	@Override
	public void noiseDetection(boolean isNoise) {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_NOISE_ENABLE_REQ);

		sspPackage.muteNoiseDectecion(isNoise);
		sendPacakge(sspPackage);
	}

	

	/**
	 * Delivers events under the same lock the listener setters use, so the listener cannot change
	 * mid-delivery. Events for packages whose expected reply code is 0 go only to a PlayerActivity
	 * listener; events without a package, or with a non-zero code, go to any listener.
	 */
	public void onTransmitEvent(TransmitEvent e) {
		synchronized (this) {
			if (eventListner != null) {
				SSPPackage attach = e.getAttach();
				if (attach != null && attach.getAckCommand() == 0) {
					if (eventListner instanceof PlayerActivity) {
						eventListner.transmitEvent(e);
					}
				} else {
					eventListner.transmitEvent(e);
				}
			}
		}
	}

	/**
	 * close() clears dataListener, so it is saved first and restored afterwards. Returns false
	 * without starting anything if UserName, Id or Password is missing; otherwise the connection
	 * is made on runThread, so true means only that the attempt has started.
	 */
	@Override
	public boolean open() {
		dbg.d("open");
		MediaEventListener listener = dataListener;
		close();
		dataListener = listener;

		if (paramMap.get("UserName") == null || paramMap.get("Id") == null
				|| paramMap.get("Password") == null) {
			dbg.d("参数不完整");
			return false;
		}

		hbTimer = new Timer();
		lastTimeStamp = 0;
		videoFrames.clear();
		audioFrames.clear();
		bStop = false;
		runThread = new Thread(this);
		runThread.start();
		
		mCheckerThread = new HandlerThread("media-streaming");
		mCheckerThread.start();
		// The checker is bound to the listener present now; later setMediaDataListener calls
		// update it.
		mVideoChecker = new VideoChecker(mCheckerThread.getLooper(),dataListener);
		if(mVideoChecker!=null){
			mVideoChecker.removeCallbacksAndMessages(null);
		}
		return true;
	}

	/**
	 * Creates a fresh 10-slot buffer queue and a thread that drains it into the socket;
	 * sendAudioData can queue buffers only after this.
	 */
	public void openIntercom() {

		intercommData = new ArrayBlockingQueue<ByteBuffer>(10);
		
		intercommThread = new Thread(intercomRun);
		intercommThread.start();

	}

	@Override
	public void playYELP() {
		dbg.i("播放警报铃声");
		
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_PLAY_YELP,
				COMMAND_PARAM_TRANSMIT_PLAY_YELP_ACK);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);

	}

	/**
	 * add throws IllegalStateException on a full queue, so a payload arriving while 50 are queued
	 * is dropped.
	 */
	public void putOneAudioFrame(byte[] data) {
		try {
			audioFrames.add(data);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set when a late non-key frame is dropped; every following non-key frame is then dropped as
	 * well, until a key frame arrives.
	 */
	private volatile  boolean mNeedNextIFrame = false;
	private volatile boolean pollingHeadPFrames = true;
	/**
	 * Restarts VideoChecker's silence timer, then decides whether to queue the frame. A frame is
	 * late when it comes more than two frame intervals (capped at 1000 ms) after lastTimeStamp;
	 * late key frames are queued and late non-key frames dropped. At 25 fps the interval is 40 ms
	 * and the limit 80 ms: after a frame at 1000, one at 1040 is queued and one at 1200 is not.
	 * getFrameRate must be non-zero, because it divides 1000.
	 */
	public void putOneVideoFrame(VideoFrame frame) {
		/* 通过mVideoChecker 做视频是否中断异常判定 */
		if (mVideoChecker != null) {
			mVideoChecker.sendEmptyMessage(MSG_RECHECK_VIDEO);
		}

		if (lastTimeStamp == 0) {// 校正时间戳
			// Backdating by one interval gives the first frame a gap of exactly one interval, so
			// it is always queued.
			lastTimeStamp = frame.getTimeStamp() - 1000 / frame.getFrameRate();
		}
		long timeSpace = frame.getTimeStamp() - lastTimeStamp;
		if(mNeedNextIFrame && !frame.isKeyFrame()){
			//欲添加一个P帧，但是由于前一帧曾被舍去，造成数据严重失帧，故舍去局部数据以保持画面流畅
			lastTimeStamp = frame.getTimeStamp();
		}else{
			if(mNeedNextIFrame && frame.isKeyFrame()){
				mNeedNextIFrame = false;
			}
			
			long timeNormal = (1000 / frame.getFrameRate())*2;
			if(timeNormal>1000){
				timeNormal = 1000;
			}
			// At 49 of 50 slots the queue is trimmed: leading non-key frames are removed up to the
			// first key frame. If that is not enough, the head key frame itself is polled and the
			// scan repeats, until fewer than 49 frames remain.
			if (videoFrames.size() >= 49) {
				//先清除队首的非关键帧
				pollingHeadPFrames = true;
				while(pollingHeadPFrames){
					Iterator<VideoFrame> iterator = videoFrames.iterator();
					while(iterator.hasNext()){
						VideoFrame frame2 = iterator.next();
						if(frame2.isKeyFrame()){
							break;
						}else{
							iterator.remove();
						}
					}
					if(videoFrames.size() >= 49){
						if(videoFrames.size()>0){
							videoFrames.poll();
						}
					}else{
						pollingHeadPFrames = false;
					}
				}
				
				if (timeSpace <= timeNormal) {
					videoFrames.add(frame);
					lastTimeStamp = frame.getTimeStamp();
				} else {
					if(frame.isKeyFrame()){
						videoFrames.add(frame);
						lastTimeStamp = frame.getTimeStamp();
					}else{
						mNeedNextIFrame = true;
						lastTimeStamp = frame.getTimeStamp();
					}
					
				}
			} else {
				if (timeSpace <= timeNormal) {
					videoFrames.add(frame);
					lastTimeStamp = frame.getTimeStamp();
				} else {
					if(frame.isKeyFrame()){
						videoFrames.add(frame);
						lastTimeStamp = frame.getTimeStamp();
					}else{
						mNeedNextIFrame = true;
						lastTimeStamp = frame.getTimeStamp();
					}
				}
			}
		}
	}

	@Override
	public void recordVideo(boolean flag) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(
						COMMAND_PARAM_TRANSMIT_VIDEO_RECORD_REQ,
						COMMAND_PARAM_TRANSMIT_VIDEO_RECORD_ACK);

		sspPackage.enableVideoRecord(flag);

		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);

	}

	@Override
	public void recordVideoSilent(boolean recordVideoSilent) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(
						COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_RECORD_AUDIO_ENABLE_REQ,
						true);

		sspPackage.muteVideoRecord(recordVideoSilent);
		sendPacakge(sspPackage);

	}

	
	/**
	 * Writes queued intercom buffers straight to peer on its own thread, not through sender.
	 * stopInterCom clears bIntercomm, but the loop only sees the change after take() returns the
	 * next buffer; an interrupt ends the loop at once.
	 */
	Runnable intercomRun = new Runnable() {

		ByteBuffer sendbuf ;
		@Override
		public void run() {
			bIntercomm=true;
			while (bIntercomm) {
				try {
					sendbuf = intercommData.take();
					dbg.w("sending a audio fram: " + new String(sendbuf.array()));
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				if (sendbuf != null) {
					try {
						peer.write(sendbuf);
					} catch (IOException e) {
						e.printStackTrace();
					}catch (IllegalArgumentException e) {
						e.printStackTrace();
					}catch (NotYetConnectedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

	public void removeTransmitEnventListener(TransmitEventListener listener) {

		synchronized (this) {
			eventListner = null;
		}
	}
	
	/**
	 * Sends the enable or disable request for the stream chosen by videoStream, then arms or
	 * disarms VideoChecker: enabling starts the 10 s silence check, and disabling removes every
	 * pending check message.
	 */
	public void requireVideo(boolean requestVideo) {
		isRequestVideo = requestVideo;
		SSPPackage pkg = new SSPPackage(8);
		pkg.enableVideo(requestVideo, videoStream);
		sendPacakge(pkg);
		if (mVideoChecker != null) {
			if (isRequestVideo) {
				mVideoChecker.sendEmptyMessage(MSG_CHECK_VIDEO);
			} else {
				mVideoChecker.removeCallbacksAndMessages(null);
			}
		}
	}

	@Override
	public void restPtz() {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_RESET);
		sendPacakge(sspPackage);

	}

	@Override
	public void rollDown() {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_TO_DOWN);
		sendPacakge(sspPackage);

	}

	@Override
	public void rollUp() {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_TO_UP);
		sendPacakge(sspPackage);

	}

	/*
	 * 连接服务器 (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Body of runThread: connect, schedule heartbeats every 30 s and timeout checks every
		// second, then read packages until bStop is set. A null package is logged and skipped. An
		// exception ends the loop and is reported as CONN_DISCONNECT only if this thread is still
		// runThread, so a thread left over from before a reopen stays silent.
		boolean isConnected = false;
		dbg.d("media thread started");

		// 连接
		isConnected = connect();

		if (isConnected) {
			bStop = false;
			dbg.d("begin receive data!");
			try {
				hbTimer.schedule(new HeartBeatTask(), 1000, 30 * 1000);
				hbTimer.schedule(new TimeOutChecker(), 1000, 1000);
				while (!bStop) {
					SSPPackage rspPackage = receivePackage(peer);
					if (rspPackage != null) {
						onReceivedPackage(rspPackage);
					} else {
						dbg.e("recv null");
					}
				}
				dbg.e("out while" + " bStop:" + bStop);
			} catch (Exception e) {
				e.printStackTrace();
				dbg.d("e:" + e.toString() + "  \tdataListener:" + dataListener);
				if (dataListener != null && runThread == Thread.currentThread()) {
					dataListener.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
				}
			}
		}

	}

	@Override
	public void scanH() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_AUTO_H);
		sendPacakge(sspPackage);
	}

	@Override
	public void scanPause() {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_SCAN_STOP);
		sendPacakge(sspPackage);

	}

	@Override
	public void scanStop() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_SCAN_STOP);
		sendPacakge(sspPackage);

	}

	@Override
	public void scanV() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_AUTO_V);
		sendPacakge(sspPackage);

	}

	/**
	 * Queues one intercom audio package without waiting; it is dropped if the queue is full or
	 * openIntercom has not been called.
	 */
	public void sendAudioData(byte[] adata) {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(COMMAND_PARAM_TRANSMIT_INTERCOM_DATA);
		sspPackage.putAudioData(adata);
		final ByteBuffer byteBuffer = sspPackage.getByteBuffer();
		try {
			intercommData.add(byteBuffer);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends a whole file as one intercom package through sender and tracks its reply in
	 * sentOverList.
	 */
	public void sendAudioDataFile(String filepath) {

		SSPPackage sspPackage = new SSPPackage(10);
		byte[] adata = getFileBytes(filepath);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_INTERCOM_DATA,
				COMMAND_PARAM_TRANSMIT_INTERCOM_DATA_ACK);
		sspPackage.putAudioData(adata);

		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	/**
	 * Carries the credentials and device Id from paramMap; open() has already checked that all
	 * three are present.
	 */
	public void sendLoginPackage() {
		dbg.d("send login command");

		SSPPackage sspPackage = new SSPPackage(2001);
		sspPackage.addParam("UserName", (String) paramMap.get("UserName"));
		sspPackage.addParam("Password", (String) paramMap.get("Password"));
		sspPackage.addParam("DeviceSerial", (String) paramMap.get("Id"));
		dbg.d("id = " + paramMap.get("Id"));
		sendPacakge(sspPackage);
	}

	/**
	 * Uploads a file as ALARMTONE data and tracks the upload reply through sentOverList.
	 */
	public void sendYelp(String yelpPath) {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_UPLOAD_DATA__REQ,
				COMMAND_PARAM_TRANSMIT_UPLOAD_DATA_ACK);
		sspPackage.setSspType(SspType.ALARMTONE);
		byte[] fB = getFileBytes(yelpPath);
		sspPackage.putAlarmEventData(fB);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);

	}
	
	public void setAlertState(boolean enableAlert){
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(
						COMMAND_PARAM_ALARM_SET_STATE,
						true);
		sspPackage.muteAlarm(enableAlert);
		sendPacakge(sspPackage);
	}

	@Override
	public void setAllSafety(boolean isOpen) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(COMMAND_PARAM_TRANSMIT_ALL_SAFETY__REQ, true);

		sspPackage.muteOneKeySecurity(isOpen);
		sendPacakge(sspPackage);

	}

	@Override
	public void setAudio(boolean isAudio) {
		SSPPackage pkg = new SSPPackage(8);
		pkg.enableAudio(isAudio);
		sendPacakge(pkg);
	}

	public void setConnectListener(ConnectSuccessListener connlistener) {
		mConnectListener = connlistener;
	}

	@Override
	public void setLoopVideo(boolean isLoop) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(COMMAND_PARAM_TRANSMIT_LOOP_VIDEO__REQ);

		sspPackage.muteVideoRecordCyclic(isLoop);
		sendPacakge(sspPackage);

	}

	/**
	 * Also forwards the listener to an existing VideoChecker; otherwise the checker would keep the
	 * listener given to it in open().
	 */
	@Override
	public void setMediaDataListener(MediaEventListener listener) {
		super.setMediaDataListener(listener);
		if (mVideoChecker != null) {
			mVideoChecker.setMediaDatasListener(listener);
		}
	}

	@Override
	public void setMotion(boolean isMotion) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(COMMAND_PARAM_TRANSMIT_MOTION__REQ);

		sspPackage.muteMotionDectecionPOE(isMotion);
		sendPacakge(sspPackage);

	}

	@Override
	public void setNight(boolean isNight) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(COMMAND_PARAM_TRANSMIT_NIGHT_VISION__REQ);

		sspPackage.muteNightVision(isNight);
		sendPacakge(sspPackage);

	}

	@Override
	public void setNoise(boolean isNoise) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_NOISE__REQ);

		sspPackage.muteNoiseDectecionPOE(isNoise);
		sendPacakge(sspPackage);
	}

	private OnDataRespListener mOnDataRespListener;
	/**当前温度+布防状态  onDataResponseListener*/
	public void setOnDataRespListener(OnDataRespListener onDataRespListener) {
		this.mOnDataRespListener = onDataRespListener;
	}
	private OnIntercomListener mOnIntercomListener;
	/**开启对讲的回调*/
	public void setOnIntercomListener(OnIntercomListener onIntercomListener) {
		this.mOnIntercomListener = onIntercomListener;
	}
	@Override
	public void setPreset() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_SET_PREST);
		sendPacakge(sspPackage);

	}
	
	@Override
	public void setRecordDuration(int sec) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(
						COMMAND_PARAM_TRANSMIT_RECORD_DURATION__REQ,
						true);

		sspPackage.setVideoRecordDuration(sec);
		sendPacakge(sspPackage);

	}

	/**
	 * Changes only the flag read by receive() and HeartBeatTask; unlike requireVideo, it sends
	 * nothing to the device.
	 */
	public void setRequestVideo(boolean isRequestVideo) {
		this.isRequestVideo = isRequestVideo;
	}
	
	/**
	 * Gate for receiveEventVideo; download chunks that arrive while this is false are ignored.
	 */
	public void setStartDownload(boolean isStartDownload) {
		this.isStartDownload = isStartDownload;
	}

	@Override
	public void setSystemTime(String date, String time) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(
						COMMAND_PARAM_TRANSMIT_SYSTEM_TIME_REQ,
						COMMAND_PARAM_TRANSMIT_SYSTEM_TIME_ACK);
		sspPackage.setSspParam(SSPPackage.SspKey.DATE, date);
		sspPackage.setSspParam(SSPPackage.SspKey.TIME, time);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);

	}

	/**
	 * Sends the phone's local time as DATE digits (year, then two-digit month and day) and TIME
	 * digits (two-digit hour, minute and second); Time.month counts from zero, hence the + 1. No
	 * reply is tracked.
	 */
	@Override
	public void setSystemTimeNoReply() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(COMMAND_PARAM_TRANSMIT_SYSTEM_TIME_REQ);
		Time t = new Time();
		t.setToNow();
		sspPackage.setSspParam(SspKey.DATE,
				String.format("%d%02d%02d", t.year, t.month + 1, t.monthDay));
		sspPackage.setSspParam(SspKey.TIME,
				String.format("%02d%02d%02d", t.hour, t.minute, t.second));
		sendPacakge(sspPackage);

	}

	@Override
	public void setTimeZone(int timeZone) {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_SYSTEM_TIMEZONE_REQ,
				COMMAND_PARAM_TRANSMIT_SYSTEM_TIMERZONE_ACK);
		sspPackage.setTimeZone(timeZone);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	/**
	 * Synchronized on this so it pairs with onTransmitEvent and removeTransmitEnventListener.
	 */
	public void setTransmitEnventListener(TransmitEventListener listener) {
		synchronized (this) {
			eventListner = listener;
		}
	}
	
	private UpdateHistoryHumitrueListener mUpdateHistoryHumitrueListener;
	/**历史温湿度数据 */
	public void setUpdateHistoryHumitrueListener(UpdateHistoryHumitrueListener l) {
		this.mUpdateHistoryHumitrueListener = l;
	}

	public void setVideoStream(int videoStream) {
		this.videoStream = videoStream;
	}

	@Override
	public void setWDR(boolean isWDR) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage
				.setTransmitCmd(COMMAND_PARAM_TRANSMIT_WDR__REQ);

		sspPackage.muteWDR(isWDR);
		sendPacakge(sspPackage);
	}

	@Override
	public void setYelp(int yelp) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_YELP_REQ,
				COMMAND_PARAM_TRANSMIT_YELP_ACK);
		sspPackage.setSspParam(SSPPackage.SspKey.ALARMTONE, yelp);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}
	
	@Override
	public void startInterCom() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(
				COMMAND_PARAM_TRANSMIT_START_INTERCOM_REQ, true);
		sendPacakge(sspPackage);

	}

	@Override
	public void statusLight(boolean sLight) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_NOISE_ENABLE_REQ,
				true);

		sspPackage.muteStatusLight(sLight);
		sendPacakge(sspPackage);

	}

	@Override
	public void stopDownloadEvent(String fileName) {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(
				COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_STOP_REQ,
				COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_STOP_ACK);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);
	}

	/**
	 * Clears bIntercomm first, so the intercom thread stops after its next buffer, then asks the
	 * device to stop and tracks that reply.
	 */
	@Override
	public void stopInterCom() {
		bIntercomm = false;
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(
				COMMAND_PARAM_TRANSMIT_STOP_INTERCOM_REQ,
				COMMAND_PARAM_TRANSMIT_STOP_INTERCOM_ACK);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);

	}

	@Override
	public void turnLeft() {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_TO_LEFT);
		sendPacakge(sspPackage);

	}

	@Override
	public void turnRight() {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_TO_RIGHT);
		sendPacakge(sspPackage);

	}

	@Override
	public void upLoadREQ() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setTransmitCmd(COMMAND_PARAM_TRANSMIT_UPLOAD_REQ,
				COMMAND_PARAM_TRANSMIT_UPLOAD_ACK);
		sentOverList.add(sspPackage);
		sendPacakge(sspPackage);

	}

	@Override
	public void zoomIn() {

		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_TO_ENLARGE);

		sendPacakge(sspPackage);

	}

	@Override
	public void zoomInPosition(int px, int py) {
		SSPPackage sspPackage = new SSPPackage(10);
		// Sends the point as X_Axis and Y_Axis parameters with the ORIGIN_SEND command.
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.ORIGIN_SEND);
		sspPackage.addParam("X_Axis", px);
		sspPackage.addParam("Y_Axis", py);
		sendPacakge(sspPackage);

	}

	@Override
	public void zoomOut() {
		SSPPackage sspPackage = new SSPPackage(10);
		sspPackage.setPtzCommand(SSPPackage.PTZ_CMD.PTZ_TURN_TO_NARROW);
		sendPacakge(sspPackage);

	}

	/**
	 * Writes the same prebuilt package every time, rewinding first because the previous write left
	 * the position at the end. Write failures are reported as CONN_DISCONNECT only while video is
	 * not requested; while it is, VideoChecker's silence timer reports a dead link.
	 */
	class HeartBeatTask extends TimerTask {
		SSPPackage hearbeat = new SSPPackage(5);
		ByteBuffer bf = hearbeat.getByteBuffer();

		@Override
		public void run() {
			try {
				dbg.d("HeartBeatTask!");
				bf.rewind();
				peer.write(bf);

			} catch (IOException e) {
				if (!isRequestVideo && dataListener != null) {
					dataListener
							.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
				}
				e.printStackTrace();
			} catch (NotYetConnectedException e) { // 连接未建立
				e.printStackTrace();
			}
		}
	}
	/**
	 * Called on runThread right after login and the audio-state query are queued, before any reply
	 * has arrived.
	 */
	public interface ConnectSuccessListener{
		/**连接成功后进行的布防状态信息和  温度湿度  信息等 的请求*/
		void connectSuccess();
	}
	/**
	 * Both callbacks run on non-UI threads; getDataCurrentlySuccess receives the TaRHValue
	 * parameter as text, from the reader thread.
	 */
	public interface OnDataRespListener{
		/**当前实时温湿度回调*/
		void getDataCurrentlySuccess(String data);
		/**布防状态回调*/
		void getAlertStateSuccess(String state);
	}
	public interface OnIntercomListener{
		/**可以进行对讲，回调*/
		void onIntercom();
		/**不支持该对讲方式*/
		void onUnsupported(String msg);
	}
	
	/**
	 * Builds a current-temperature request with Wait=1 and writes it directly on the timer thread,
	 * bypassing sender and sentOverList; onReceivedPackage routes the reply to
	 * mOnDataRespListener.
	 */
	class RtHumitureRequester extends TimerTask {

		@Override
		public void run() {
			try {
				dbg.i( "获取一次当前温湿度...");
				SSPPackage sspPackage = new SSPPackage(10);
				sspPackage
						.setTransmitCmd(
								COMMAND_PARAM_CUR_TEMP_HIM_REQ);
				sspPackage.addParam(REQ_ARG_WAIT, REQ_VAL_TURE);

				ByteBuffer byteBuffer = sspPackage.getByteBuffer();
				byteBuffer.rewind();
				peer.write(byteBuffer);
				dbg.w("sending a pkg: "+ new String(byteBuffer.array()).trim());
	
			} catch (IOException e) {
				e.printStackTrace();
				dbg.e(e);
			} catch (NotYetConnectedException e) { // 连接未建立
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drives checkTimeout once per second on the shared timer thread.
	 */
	class TimeOutChecker extends TimerTask {

		@Override
		public void run() {
			checkTimeout();
		}
	}

	/**
	 * Called through onTransmitEvent on the reader thread for replies, the sender thread for write
	 * errors, or the timer thread for timeouts.
	 */
	public static interface TransmitEventListener {
		/**
		*命令处理结果
		*/
		public void transmitEvent(TransmitEvent e);
	}

	/**历史温湿度数据 */
	public interface UpdateHistoryHumitrueListener{
		void getDataHistorySuccess(String gzPath);
	}
	/**
	 * Watchdog that runs on the media-streaming HandlerThread. MSG_CHECK_VIDEO arms a
	 * MSG_NO_VIDEO_ANY_MORE 10 s later, and each video frame posts MSG_RECHECK_VIDEO, which
	 * cancels both and re-arms. The disconnect therefore fires only after 10 s with no frames.
	 */
	static class VideoChecker extends Handler {

		MediaEventListener dataListener;

		public VideoChecker(Looper loop, MediaEventListener dataListener) {
			super(loop);
			this.dataListener = dataListener;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_VIDEO:
				sendEmptyMessageDelayed(MSG_NO_VIDEO_ANY_MORE,
						DURATINO_CHECK_VIDEO);
				break;
			case MSG_RECHECK_VIDEO:
				removeMessages(MSG_CHECK_VIDEO);
				removeMessages(MSG_NO_VIDEO_ANY_MORE);
				sendEmptyMessage(MSG_CHECK_VIDEO);
				break;
			case MSG_NO_VIDEO_ANY_MORE:
				dbg.e("这里视频已经断开...");
				if (dataListener != null) {
					dbg.e("媒体事件回调接口",MediaEvent.CONN_DISCONNECT);
					dataListener.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
				} else {
					dbg.e("媒体事件回调接口 null！！！");
				}
				break;
			default:
				break;
			}
		}

		public void setMediaDatasListener(MediaEventListener dataListener) {
			dbg.e("媒体事件监听器..",dataListener==null);
			this.dataListener = dataListener;
		}

	}
}
