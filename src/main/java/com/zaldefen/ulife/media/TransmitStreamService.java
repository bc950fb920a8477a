/*
 * Connects to a camera device over one TCP SocketChannel and speaks a private packet protocol with
 * it, carrying live video and audio, commands and their replies. open() checks that UserName, Id
 * and Password are in paramMap and starts runThread. Its run() connects, queues the login and an
 * audio-state request, schedules a heartbeat and a once-a-second timeout check on hbTimer, then
 * reads packages until bStop is set or a read fails. Video and audio payloads go to the frame
 * queues, sensor and alarm replies go to their listeners, and other replies are matched against
 * sentOverList or notOverList and passed on as TransmitEvents. Command methods build an SSPPackage
 * and write it through a single-thread executor; the heartbeat, temperature and intercom writers
 * use peer directly.
 */
package com.zaldefen.ulife.media;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;
import com.zaldefen.ulife.media.SSPPackage.PTZ_CMD;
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
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 私有协议的媒体流传输服务.
 */

public class TransmitStreamService extends MediaStreamer implements
        Runnable, Serializable {
    /**
     * Receives the path of the humitrue.gz file that receiveHisHumitrue has just written from the
     * device's history reply.
     */
    public static interface UpdateHistoryHumitrueListener {
        public void getDataHistorySuccess(String url);
    }

    /**
     * getDataCurrentlySuccess gets the TaRHValue text of a current-reading reply whose result is
     * 1. getAlertStateSuccess gets the "Alarm" string of any alarm get-state or set-state reply.
     */
    public static interface OnDataRespListener {
        public void getDataCurrentlySuccess(String humitrue);

        public void getAlertStateSuccess(String fileUrl);
    }

    /**
     * Called on the reader thread once the socket is connected and the login and audio-state
     * packages are queued, so it runs before any reply has arrived.
     */
    public static interface ConnectSuccessListener {
        public void connectSuccess();
    }

    public static interface OnIntercomListener {
        public void onIntercom();

        public void onUnsupported(String msg);
    }

    private static final long serialVersionUID = 2833348514375084026L;
    /**
     * Message codes for VideoChecker. CHECK arms a NO_VIDEO_ANY_MORE message; RECHECK removes
     * pending ones and arms again.
     */
    private static final int MSG_CHECK_VIDEO = 101;
    private static final int MSG_NO_VIDEO_ANY_MORE = 102;
    private static final int MSG_RECHECK_VIDEO = 103;
    /**
     * Delay in milliseconds between VideoChecker's CHECK and its NO_VIDEO_ANY_MORE message.
     */
    private static final long DELAYED_CHECK_VIDEO = 10000;
    public static final int CONNECT_TIMEOUT = 15;
    /**
     * Capacity of videoFrames and audioFrames, and the size passed to mVideoList.
     */
    public static final int MAX_CACHED_FRAMES = 50;
    /**
     * Upper bound of contentBuf. A 200000-byte body is read as three chunks of 65536 and one of
     * 3392, so memory grows with the data actually received and not with the length the header
     * claims.
     */
    private static final int CONTENT_READ_CHUNK = 64 * 1024;

    /**
     * The temperature task sends Wait=1 with each request. Media payloads are read from the Data
     * parameter of a received package.
     */
    private static final String REQ_VAL_TURE = "1";
    private static final String REQ_ARG_WAIT = "Wait";
    private static final String REQ_ARG_DATA = "Data";
    private static final boolean SAVE_AUDIO_FROM_DEV = false;
    /**
     * Static, so every instance shares it. Only putOneVideoFrame2 uses it: true means that path
     * drops frames until a key frame arrives.
     */
    private static boolean lostFlag = false;

    /**
     * Created on the reader thread the first time a download piece arrives. Callers lock on the
     * list itself, and getEventVideo takes pieces off its head.
     */
    private volatile LinkedList<EventVideo> eventVideoList;
    /**
     * A new timer is made on each open(). HeartBeatTask, TimeOutChecker and RtHumitureRequester
     * run on its thread, and close() cancels it.
     */
    private Timer hbTimer;
    /**
     * Written and read only while holding this object's lock, so onTransmitEvent never sees a
     * listener swapped halfway through a call.
     */
    private TransmitEventListener eventListner;
    private FileOutputStream audioOut;
    /**
     * In seconds: checkTimeout multiplies it by 1000, so 10 expires requests older than 10000 ms.
     * A value of 0 or less turns expiry off.
     */
    private long request_timeout = 10;
    /**
     * The constructor copies this into port, the port that connect() dials.
     */
    final int DEFAULT_PORT = 5552;
    /**
     * Requests that wait for a reply, in the order the command methods added them before sending.
     * receiveTransmit_ACK removes the first one whose ack command matches a reply, and
     * checkTimeout expires the oldest. Both hold the list's lock while they do it.
     */
    private List<SSPPackage> sentOverList;
    /**
     * Entries come from addNotOverList, stamped with a send time and an ack command.
     * receiveTransmit_ACK searches them only when no entry in sentOverList matched.
     */
    private List<SSPPackage> notOverList;
    private UpdateHistoryHumitrueListener mUpdateHistoryHumitrueListener;
    private ConnectSuccessListener mConnectListener;
    private OnDataRespListener mOnDataRespListener;

    /**
     * Tagged with the true flag and not added to sentOverList. The device's reply takes the alarm
     * branch of onReceivedPackage, which hands its "Alarm" value to mOnDataRespListener.
     */
    public void setAlertState(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(TransmitCommand.COMMAND_PARAM_ALARM_SET_STATE, true);
        state.muteAlarm(isOn);
        sendPacakge(state);
    }

    /**
     * Opened by connect(). The reader thread, the sender executor, the timer tasks and the
     * intercom thread all write to or read from this channel.
     */
    SocketChannel peer;
    /**
     * Opened in connect() and woken and closed in disconnect().
     */
    private Selector selector;
    private int start = 1;
    /**
     * Timestamp of the last video frame seen. 0 means no frame yet; open() and requireVideo()
     * reset it so a new stream does not look like one long gap.
     */
    private long lastTimeStamp = 0;
    /**
     * These counters are static, so all instances report into one calculator and one pair of
     * one-second buckets.
     */
    private static BytesCalculator bytesCalculator;
    private static int bytesOutPerSec = 0;
    private static int bytesInPerSec = 0;
    private static long lastSecOut = 0;
    private static long lastSecIn = 0;
    /**
     * While true, receive() counts zero-byte reads toward failure, and HeartBeatTask stops
     * reporting failed writes as disconnects.
     */
    boolean isRequestVideo = false;
    /**
     * receiveEventVideo keeps download pieces only while this is true; setStartDownload sets it.
     */
    private boolean isStartDownload = false;
    private OnIntercomListener mOnIntercomListener;
    /**
     * Stream number that requireVideo sends with enableVideo; setVideoStream changes it for the
     * next request.
     */
    private int videoStream = 1;

    /**
     * Loop condition of run(). close() sets it, open() clears it before starting the new thread,
     * and run() clears it again after connecting.
     */
    private boolean bStop;
    private Thread runThread;
    /**
     * Runs writes for sendPacakge one at a time, in the order they were queued. Being final, the
     * same executor serves every connection that open() starts.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * 网络流中的视频帧
     */
    private ArrayBlockingQueue<VideoFrame> videoFrames;
    /**
     * Filled by putOneVideoFrame, which gates it on key frames, and drained by getOneVideoFrame.
     * videoFrames belongs to the "2" variants of these methods.
     */
    private VideoFrameLinkedList mVideoList;
    /**
     * 网络流中的音频帧
     */
    private ArrayBlockingQueue<byte[]> audioFrames;

    /**
     * Collects the header and body of one package. receivePackage resets it at the start, and only
     * the reader thread touches it.
     */
    private ByteArrayOutputStream tmpOutStream = new ByteArrayOutputStream();
    /**
     * Reallocated for each package at min(length, CONTENT_READ_CHUNK) bytes and reused for every
     * chunk of that package.
     */
    private ByteBuffer contentBuf;
    /**
     * Fixed at the header size and cleared before each package, so every read of it yields exactly
     * one header.
     */
    private ByteBuffer headBuf = ByteBuffer.allocate(SSPPackage.HEAD_SIZE);
    /**
     * While this is non-null, onReceivedPackage queues incoming audio frames in audioFrames.
     * createAudioStream sets it and closeAudioStream clears it.
     */
    PipedOutputStream pipedOutputStream;

    /**
     * While true, putOneVideoFrame drops frames until a key frame. requireVideo sets it, and so
     * does a gap on a non-key frame.
     */
    private boolean mIFrameNeeded = true;
    private volatile boolean mNeedNextIFrame = false;
    private volatile boolean pollingHeadPFrames = true;
    private int listnumber;
    private int getnumber;
    private int videonumber;

    /**
     * Frame queues are bounded at 50. The pending-request lists are Vectors, so a single add or
     * remove is synchronized; walking them still needs the explicit locks taken elsewhere.
     */
    public TransmitStreamService(String id, Map params) {
        super(id, params);
        port = DEFAULT_PORT;
        videoFrames = new ArrayBlockingQueue<VideoFrame>(MAX_CACHED_FRAMES);
        mVideoList = new VideoFrameLinkedList(MAX_CACHED_FRAMES);
        audioFrames = new ArrayBlockingQueue<byte[]>(MAX_CACHED_FRAMES);
        sentOverList = new Vector<SSPPackage>();
        notOverList = new Vector<SSPPackage>();
    }

    /**
     * Stamps the send time and the ack command that checkTimeout and receiveTransmit_ACK compare
     * against, then adds the package.
     */
    private void addNotOverList(SSPPackage state_ack, int com) {
        state_ack.setSendTime();
        state_ack.setAckCommand(com);
        notOverList.add(state_ack);
    }

    /**
     * Prints the eight bits with the highest bit first: 5 gives "00000101" and (byte)0x90 gives
     * "10010000". The shift copies the sign bit, but & 0x1 keeps only one bit at each step.
     */
    public static String byteToBit(byte b) {
        return ""
                + ((b >> 7) & 0x1) + (b >> 6 & 0x1) + (b >> 5 & 0x1)
                + (b >> 4 & 0x1) + (b >> 3 & 0x1) + (b >> 2 & 0x1)
                + (b >> 1 & 0x1) + (b >> 0 & 0x1);
    }

    /**
     * Buckets byte counts by wall-clock second. Suppose lastSecIn is 5000, 300 bytes have been
     * counted, and 100 bytes arrive at 6250. Then stable is 6000, onBytesIn(5000, 300) reports the
     * finished second, and the new bucket starts at 100. The first call after start has lastSecIn
     * 0, so it reports a bucket of 0 bytes.
     */
    private static void calculateBytesIn(int size) {
        if (System.currentTimeMillis() - lastSecIn >= 1000) {
            long stable = (System.currentTimeMillis() / 1000) * 1000;
            if (bytesCalculator != null) {
                bytesCalculator.onBytesIn(stable - 1000, bytesInPerSec);
            }
            lastSecIn = stable;
            bytesInPerSec = size;
        } else {
            bytesInPerSec += size;
        }

    }

    /**
     * Same bucketing as calculateBytesIn, for bytes written. The sender executor and HeartBeatTask
     * call it.
     */
    static void calculateBytesOut(int size) {
        if (System.currentTimeMillis() - lastSecOut >= 1000) {
            long stable = (System.currentTimeMillis() / 1000) * 1000;
            if (bytesCalculator != null) {
                bytesCalculator.onBytesOut(stable - 1000, bytesOutPerSec);
            }
            lastSecOut = stable;
            bytesOutPerSec = size;
        } else {
            bytesOutPerSec += size;
        }
    }

    /**
     * Connects in blocking mode. A SocketTimeoutException is rethrown into the outer catch; an
     * AssertionError is only printed, and the method goes on to log in. Any exception returns
     * false, and a connect that fails while bStop is false reports CONN_TIME_OUT. run() then
     * returns without starting the timers.
     */
    private boolean connect() {
        try {
            selector = Selector.open();
            InetSocketAddress connAddr = new InetSocketAddress(hostAddr, port);
            dbg.d("Connect to:" + connAddr.toString());
            peer = SocketChannel.open();
            peer.socket().setSoTimeout(10000);
            peer.configureBlocking(true);
            try {
                peer.connect(connAddr);
            } catch (SocketTimeoutException ste) {
                dbg.e("con-timeout: " + ste);
                throw ste;
            } catch (AssertionError e) {
                e.printStackTrace();
            }
            dbg.d("Connect to:" + connAddr.toString() + " sucess!");
            // Login is the first package queued after connect; the audio state request follows it.
            sendLoginPackage();
            getMusicPlaybackState();
            if (mConnectListener != null)
                mConnectListener.connectSuccess();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            dbg.d("Connect  Failed!  dataListener:" + dataListener + "  bStop:"
                    + bStop);
            dbg.e("视频终端?");
            // Skipped once close() has set bStop, so closing a service that is still connecting
            // raises no timeout event.
            if (dataListener != null && !bStop) {
                dataListener.OnMediaDataException(MediaEvent.CONN_TIME_OUT);
            }

        }
        return false;
    }

    /**
     * Deletes depth first, because File.delete does not remove a directory that still has entries.
     * A listFiles of null is treated as empty, and a root that does not exist is left alone.
     */
    public static void deleteAllFiles(File root) {
        if (root.isFile()) {
            root.delete();
            return;
        }
        if (root.isDirectory()) {
            File files[] = root.listFiles();
            if (files == null || files.length == 0) {
                root.delete();
                return;
            }
            for (File f : files)
                deleteAllFiles(f);
            root.delete();
        }
    }

    /**
     * 断开和设备的连接
     */
    private void disconnect() {
        // Cleared first, so the reader and sender find no listener when they fail on the closing
        // socket. open() puts the listener back after its own close().
        dataListener = null;
        try {
            if (peer != null) {
                peer.socket().close();
                peer.close();
            }
            // Without a selector there is nothing to wake or close. wakeup() runs before close()
            // so any thread blocked in select returns.
            if (selector == null) {
                return;
            }
            selector.wakeup();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            selector.close();
        } catch (Exception e) {
            // ignore errors
        }
    }

    /**
     * Returns Build.VERSION.SDK_INT. The 0 default is returned only if that read throws the caught
     * exception.
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            dbg.e(e.toString());
        }
        return version;
    }

    // 转换file为byte数组
    private byte[] getFileBytes(String file) {
        // Sizes the array from File.length(), cast to int, and fills it with a single read call.
        // Returns null when the file is missing or reading fails.
        File f;
        byte[] b = null;
        dbg.d("filePath:" + file);
        try {
            f = new File(file);
            long fileSize = f.length();
            FileInputStream fis = new FileInputStream(file);

            b = new byte[(int) fileSize];
            fis.read(b, 0, (int) fileSize);
            dbg.d("fileLength:" + fileSize + ", byteLength:" + b.length);
            fis.close();
            return b;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * checkTimeout calls this while holding sentOverList's lock, so the listener's transmitEvent
     * runs on the timer thread with that lock held.
     */
    private void onPackageTimeout(SSPPackage send) {
        TransmitEvent receive = new TransmitEvent(
                TransmitCommand.CMD_TIME_OUT);
        receive.attach(send);
        this.onTransmitEvent(receive);
    }

    /**
     * Packages that have an SspType and a Data parameter are media: video goes through
     * putOneVideoFrame, and audio is queued only while pipedOutputStream is set. All others are
     * told apart by command code. The current-reading, history and alarm replies are handled here,
     * and every other code goes to receiveTransmit_ACK.
     */
    private void onReceivedPackage(SSPPackage recvPkg) {
        if (recvPkg == null) {
            return;
        }
        int cmdParam = recvPkg.getTransmitCmdCode();
        SspType sspType = recvPkg.getSspType();
        byte[] bytes = recvPkg.getParam(REQ_ARG_DATA);
        if (sspType != null && bytes != null) {
            switch (sspType) {
                case VIDEO:
                    VideoFrame frame = new VideoFrame(this, bytes);
                    putOneVideoFrame(frame);
                    break;
                case AUDIO:
                    if (pipedOutputStream != null) {
                        VideoFrame audiofrme = new VideoFrame(this, bytes);
                        if (audiofrme.getFrameData() != null) {
                            putOneAudioFrame(audiofrme.getFrameData());
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (cmdParam == TransmitCommand.COMMAND_PARAM_CUR_TEMP_HIM_ACK.CODE) {
            byte[] currHumitrue = recvPkg.getParam("TaRHValue");
            if (currHumitrue == null) {
                dbg.e("获取当前温度失败...");
                return;
            }
            dbg.e("获取到当前温度: " + new String(currHumitrue) + ",ret=" + recvPkg.getResult());
            // Only a result of 1 reaches the listener; the value is logged for any result.
            if (recvPkg.getResult() == 1) {
                mOnDataRespListener.getDataCurrentlySuccess(new String(currHumitrue));
            }
        } else if (cmdParam == TransmitCommand.COMMAND_PARAM_HIS_TEMP_HIM_ACK.CODE) {
            dbg.e("获取到历史温度: ", TransmitCommand.COMMAND_PARAM_HIS_TEMP_HIM_ACK, cmdParam);
            // This reply does not go through receiveTransmit_ACK, so the matching
            // getHistoryHumiture entry stays in sentOverList until checkTimeout expires it.
            receiveHisHumitrue(recvPkg);
        } else if (cmdParam == TransmitCommand.COMMAND_PARAM_ALARM_GET_STATE.CODE
                || cmdParam == TransmitCommand.COMMAND_PARAM_ALARM_SET_STATE.CODE) {
            // Replies to get-state and set-state both land here, so the listener sees the device's
            // Alarm value after either request.
            mOnDataRespListener.getAlertStateSuccess(recvPkg.getString("Alarm"));
        } else {
            receiveTransmit_ACK(recvPkg);
        }
    }

    /**
     * The sender executor calls this when a write fails, so the CMD_UNKNOW_ERROR event is
     * delivered on the sender thread.
     */
    final void onUnknowError(SSPPackage send) {
        TransmitEvent receive = new TransmitEvent(
                TransmitCommand.CMD_UNKNOW_ERROR);
        receive.attach(send);
        this.onTransmitEvent(receive);
    }

    /**
     * Loops until packLen bytes have landed in readbuf, so the caller gets a full header or chunk
     * or an exception. End-of-stream reads are always counted, zero reads only while video is
     * requested: the third one in a row throws. Every failure inside is turned into a plain
     * IOException.
     */
    private int receive(SocketChannel peer, ByteBuffer readbuf, int packLen)
            throws IOException {
        int readLen = 0;
        int zeroRead = 0;
        while (packLen > readLen) {
            try {
                // readbuf's limit caps each read, and callers set that limit to packLen, so
                // readLen ends at exactly packLen.
                int len = peer.read(readbuf);
                calculateBytesIn(len);
                // 如果读取到字节数?
                if (len > 0) {
                    readLen += len;
                    zeroRead = 0;
                } else if (len < 0 || isRequestVideo) {
                    if (len < 0) {
                        if (zeroRead++ > 1) {
                            throw new IOException();
                        }
                    } else {
                        dbg.d("read 0 byte");
                        if (zeroRead++ > 1) {
                            throw new IOException();
                        }
                    }
                }
            } catch (Exception e) {
                // Catches the IOExceptions thrown above as well, so the caller always gets a new
                // IOException with no cause.
                throw new IOException();
            }
        }
        return readLen;
    }

    /**
     * Deletes the folder humitrue/<Id> under AppData.workingPath, makes it again and writes the
     * HisData bytes as humitrue.gz. The stream appends, but the file is new because its folder was
     * just removed. Then it passes the file's path to the history listener.
     */
    private void receiveHisHumitrue(SSPPackage recvPkg) {
        byte[] tmpBytes = recvPkg.getParam("HisData");
        dbg.d("历史温度数据长度.humitrue.length	:	" + tmpBytes.length);

        String dgzPath = AppData.workingPath + "humitrue" + File.separator + paramMap.get("Id");
        File dgzFile = new File(dgzPath);
        if (dgzFile.exists()) {
            dbg.i("历史温度 rm old dirs: " + dgzFile.getAbsolutePath());
            deleteAllFiles(dgzFile);
        }
        if (!dgzFile.exists()) {
            dbg.i("历史温度 mkdirs: " + dgzFile.getAbsolutePath());
            dgzFile.mkdirs();
        }
        try {
            String fileName = dgzPath + File.separator + "humitrue.gz";
            File dataFile = new File(fileName);
            if (!dataFile.exists()) {
                // 创建目标文件...
                dbg.i("历史温度 create gz file: " + fileName);
                dataFile.createNewFile();
            }
            FileOutputStream output = new FileOutputStream(fileName, true);
            output.write(tmpBytes);
            output.close();
            mUpdateHistoryHumitrueListener.getDataHistorySuccess(fileName);
        } catch (FileNotFoundException e) {
            dbg.e("历史温度, FileNotFoundException", e);
            e.printStackTrace();
        } catch (IOException e) {
            dbg.e("历史温度, IOException", e);
            e.printStackTrace();
        }
    }

    /**
     * Reads one whole package: the fixed header, the body length taken from it, then the body in
     * chunks. A failed read or a negative length throws, which ends run()'s loop. A body that
     * SSPPackage cannot parse returns null; run() logs that and reads the next package.
     */
    private SSPPackage receivePackage(SocketChannel peer) throws IOException {
        SSPPackage recv = null;
        headBuf.clear();
        tmpOutStream.reset();
        int pkgHeadSize = SSPPackage.HEAD_SIZE;
        int readLen = 0;
        try {
            readLen = receive(peer, headBuf, pkgHeadSize);
        } catch (Exception e) {
            e.printStackTrace();
            dbg.i("ee=" + e);
            throw new IOException();
        }
        if (readLen != pkgHeadSize) {
            dbg.d("readLen != 14");
            throw new IOException();
        } else {
            byte[] lenBytes = headBuf.array();
            tmpOutStream.write(lenBytes);
            int length = SSPPackage.getContentLength(lenBytes);
            if (length < 0) {
                dbg.d("invalid content length: " + length);
                throw new IOException();
            }
            // 按块读取包内容, 内存只随实际收到的数据增长
            contentBuf = ByteBuffer.allocate(Math.min(length, CONTENT_READ_CHUNK));
            int total = 0;
            while (total < length) {
                // Setting the limit to the part still missing keeps receive() from reading bytes
                // that belong to the next package.
                int chunkLen = Math.min(length - total, contentBuf.capacity());
                contentBuf.clear();
                contentBuf.limit(chunkLen);
                readLen = receive(peer, contentBuf, chunkLen);
                if (readLen != chunkLen) {
                    break;
                }
                // Copies from index 0 because the buffer was cleared before this chunk was read.
                tmpOutStream.write(contentBuf.array(), 0, chunkLen);
                total += chunkLen;
            }
            if (total == length) {
                try {
                    recv = new SSPPackage(tmpOutStream.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                    recv = null;
                }
            }
        }
        return recv;
    }

    /**
     * Handles the same two reply codes as onReceivedPackage, but passes the current value on
     * without checking the result and without a null check on TaRHValue.
     */
    private void receiveTEMP_HIM_ACK(int workModeCmd, SSPPackage recvPkg) {
        if (workModeCmd == TransmitCommand.COMMAND_PARAM_CUR_TEMP_HIM_ACK.CODE) {
            byte[] currHumitrue = recvPkg.getParam("TaRHValue");
            mOnDataRespListener.getDataCurrentlySuccess(new String(currHumitrue));
        } else if (workModeCmd == TransmitCommand.COMMAND_PARAM_HIS_TEMP_HIM_ACK.CODE) {
            receiveHisHumitrue(recvPkg);
        }
    }

    /**
     * The event carries the received reply and not the request that matched it, and its type is
     * parsed from the reply's command code. A reply with a RetAudio parameter gets an event even
     * when no request matched. A download ack feeds receiveEventVideo whether or not it matched.
     */
    private void receiveTransmit_ACK(SSPPackage recvPkg) {
        SSPPackage sendPkg = null;
        int nCmdParam = recvPkg.getTransmitCmdCode();
        String retAudioParam = recvPkg.getString("RetAudio");
        dbg.d("回复的包: " + "nCmdParam:" + nCmdParam + ",  RetAudio:" + retAudioParam);

        // The first sent request whose ack command matches the reply is taken off the list. The
        // break straight after remove() is needed, because going on iterating after removing from
        // the list being walked would throw ConcurrentModificationException; the lists are walked
        // under their own locks, so the caller and timer threads cannot change them meanwhile.
        synchronized (sentOverList) {
            for (SSPPackage pkg : sentOverList) {
                dbg.d("对应发送的命令:" + pkg.getAckCommand());
                if (nCmdParam == pkg.getAckCommand()) {
                    sendPkg = recvPkg;
                    sentOverList.remove(pkg);
                    break;
                } else if (retAudioParam != null && "RetAudio".equals(pkg.getAckCommand())) {
                    sendPkg = recvPkg;
                    sentOverList.remove(pkg);
                    break;
                }
            }
        }
        if (sendPkg == null) {
            // 在未确认列表中查找对应的请求
            synchronized (notOverList) {
                for (SSPPackage pkg : notOverList) {
                    if (nCmdParam == pkg.getAckCommand()) {
                        sendPkg = recvPkg;
                        notOverList.remove(pkg);
                        break;
                    }
                }
            }
        }
        if (retAudioParam != null) {
            sendPkg = recvPkg;
        }
        if (nCmdParam == TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_ACK.CODE) {
            receiveEventVideo(recvPkg);
        }
        if (sendPkg != null) {
            TransmitEvent receive = new TransmitEvent(
                    TransmitCommand.parse(nCmdParam));
            receive.attach(sendPkg);
            this.onTransmitEvent(receive);
        }
    }

    /**
     * 发送一个网络G包
     *
     * @param sspp
     */
    private void sendPacakge(final SSPPackage sspp) {
        // The buffer is captured now. The write runs later on the sender thread, after any
        // packages queued before this one.
        final ByteBuffer byteBuffer = sspp.getByteBuffer();
        final Thread reader = runThread;    // the connection this package is meant for
        // 包内容可能含有登录密码, 只记录长度
        dbg.w("sending a pkg, length: " + byteBuffer.limit());

        // Packages are written one at a time on the sender thread, in the order they are sent.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    peer.write(byteBuffer);
                    calculateBytesOut(byteBuffer.limit());
                    // rewind() puts the position back to 0 after the write, leaving the limit that
                    // the byte counter just read.
                    byteBuffer.rewind();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Every failure, including a null peer before connect, is reported as
                    // CONN_DISCONNECT, unless open() has started a new connection since the
                    // package was queued. A CMD_UNKNOW_ERROR event for the package follows it.
                    if (dataListener != null && reader == runThread) {
                        dataListener.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
                    }
                    onUnknowError(sspp);
                } catch (NotYetConnectedException e) {
                    dbg.e("e:" + e.getStackTrace()[1], e);
                    if (dataListener != null && reader == runThread) {
                        dataListener.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
                    }
                    onUnknowError(sspp);
                } catch (NullPointerException e) {
                    dbg.e("e:" + e.getStackTrace()[1], e);
                    if (dataListener != null && reader == runThread) {
                        dataListener.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
                    }
                    onUnknowError(sspp);
                } catch (IllegalArgumentException e) {
                    dbg.e("e:" + e.getStackTrace()[1], e);
                    if (dataListener != null && reader == runThread) {
                        dataListener.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
                    }
                    onUnknowError(sspp);
                } catch (Exception e) {
                    dbg.e("e:" + e.getStackTrace()[1], e);
                    if (dataListener != null && reader == runThread) {
                        dataListener.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
                    }
                    onUnknowError(sspp);
                }
            }
        });

    }

    /**
     * Static, so one calculator gets the counts of every instance; passing null stops the reports.
     */
    public static void setBytesCalculator(BytesCalculator calculator) {
        bytesCalculator = calculator;
    }

    /**
     * Tagged with the true flag and not tracked in sentOverList, so no reply is expected here and
     * none can time out.
     */
    @Override
    public void LEDLight(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_WHITE_LED_REQ,
                true);
        state.muteLED(isOn);
        this.sendPacakge(state);
    }

    /**
     * PTZ commands are not tracked, so their replies, if any, reach receiveTransmit_ACK without a
     * pending request to match.
     */
    @Override
    public void callPreset() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_CALL_PREST);
        this.sendPacakge(state);
    }

    /**
     * Checks only the head of the list, which is the oldest request, and stops at the first that
     * has not expired. With a 10 s timeout, requests sent at 0, 5 and 12 s, checked at 13 s: the
     * first is 13 s old and is removed with a CMD_TIME_OUT event; the second is 8 s old, so the
     * loop stops there.
     */
    public void checkTimeout() {
        synchronized (sentOverList) {
            if (request_timeout > 0 && sentOverList.size() > 0) {
                dbg.d("checkTimeout:" + sentOverList.size());
                SSPPackage pkg = sentOverList.get(0);
                while (pkg != null
                        && (System.currentTimeMillis() - pkg.getSendTime()) > request_timeout * 1000) {
                    dbg.d("删除超时的包");
                    sentOverList.remove(0);
                    this.onPackageTimeout(pkg);
                    if (sentOverList.size() <= 0) {
                        break;
                    }
                    pkg = sentOverList.get(0);
                }
            }
        }
    }

    /**
     * Empties all three frame queues but leaves the key-frame gate and lastTimeStamp as they are.
     */
    public void clearData() {
        videoFrames.clear();
        mVideoList.clear();
        audioFrames.clear();
    }

    /**
     * Drops downloaded event pieces not yet taken by getEventVideo.
     */
    public void clearVideoList() {
        if (eventVideoList != null) {
            synchronized (eventVideoList) {
                dbg.d("eventVideoList:" + eventVideoList.size());
                eventVideoList.clear();
            }
        }

    }

    /**
     * bStop comes first, so the reader's loop and connect()'s error report both see the stop.
     * disconnect() then closes the socket, which makes a blocked read fail. Cancelling the timer
     * stops all of its tasks.
     */
    @Override
    public void close() {
        dbg.d(" close start hbTimer" + hbTimer + ",   runThread:" + runThread);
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

    /**
     * The field is cleared only after a successful close; after that, incoming audio packages are
     * no longer queued.
     */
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
     * From now on onReceivedPackage queues incoming audio frames in audioFrames.
     */
    public void createAudioStream() {
        pipedOutputStream = new PipedOutputStream();
    }

    /**
     * Tracked: the DELETE ack removes it from sentOverList, or checkTimeout expires it after
     * request_timeout seconds.
     */
    @Override
    public void deleteEvent(String path) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DELETE_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DELETE_ACK);
        tmpPakage.setOperationalFile(path);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * Tracked. The data pieces come back as DOWNLOAD acks and are kept by receiveEventVideo only
     * while setStartDownload(true) is in force.
     */
    @Override
    public void downloadEvent(String path) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_ACK);
        tmpPakage.setOperationalFile(path);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * Tagged with the true flag and not tracked, like the other device-setting commands built this
     * way.
     */
    @Override
    public void eachTimeSnap(int time) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_SNAP_TIMER_REQ,
                true);
        tmpPakage.setTimeSanpInterval(time);
        sendPacakge(tmpPakage);
    }

    /**
     * Built with only the request code, so it has no ack command to match and is not tracked.
     */
    @Override
    public void enableMirrorMode(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_IMAGE_MIRROR_REQ);
        state.muteMirrorMode(isOn);
        this.sendPacakge(state);
    }

    @Override
    public void flipH() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_FLIP_H);
        this.sendPacakge(state);
    }

    @Override
    public void flipV() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_FLIP_V);
        this.sendPacakge(state);
    }

    /**
     * Tracked; the FMT ack removes it from sentOverList.
     */
    @Override
    public void formatDevTF() {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_FMT_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_FMT_ACK);
        sentOverList.add(state);
        sendPacakge(state);
    }

    /**
     * Not tracked; the reply takes the alarm branch of onReceivedPackage and reaches
     * getAlertStateSuccess.
     */
    public void getAlertState() {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(TransmitCommand.COMMAND_PARAM_ALARM_GET_STATE, true);
        sendPacakge(state);
    }

    public PipedOutputStream getAudioStream() {
        return this.pipedOutputStream;
    }

    /**
     * Asks for the current reading 1 s from now and every 30 s after, on hbTimer. It does nothing
     * before the first open(). Each call adds another task, and close() cancels them all with the
     * timer. Once that timer is cancelled, Timer.schedule throws IllegalStateException.
     */
    public void getCurrentlyHumiture() {
        if (hbTimer != null) {
            hbTimer.schedule(new RtHumitureRequester(this), 1000, 30000);
        }
    }

    /**
     * Tracked request for one day's events; the date string goes to setRequestEvents as given.
     */
    @Override
    public void getDayEvent(String date) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_DAY_EVENT_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_DAY_EVENT_ACK);
        tmpPakage.setRequestEvents(date);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    @Override
    public void getDevInfo() {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_DEVICE_INFO_ACK);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * Takes pieces first in, first out; returns null when the list is not yet created or is empty.
     */
    public MediaStreamer.EventVideo getEventVideo() {
        if (eventVideoList != null) {
            synchronized (eventVideoList) {
                if (eventVideoList.size() > 0) {
                    return eventVideoList.remove();
                }
            }
        }
        return null;
    }

    /**
     * Tracked, but its reply is taken by onReceivedPackage's history branch, so this entry later
     * leaves sentOverList through checkTimeout.
     */
    public void getHistoryHumiture() {
        SSPPackage pkg = new SSPPackage(10);
        pkg.setTransmitCmd(TransmitCommand.COMMAND_PARAM_HIS_TEMP_HIM_REQ,
                TransmitCommand.COMMAND_PARAM_HIS_TEMP_HIM_ACK);
        this.sentOverList.add(pkg);
        sendPacakge(pkg);
    }

    @Override
    public void getMonthEvent(String month) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MONTH_EVENT_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MONTH_EVENT_ACK);
        tmpPakage.setRequestEvents(month);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * connect() calls this right after the login, so this is the second package written on each
     * connection.
     */
    @Override
    public void getMusicPlaybackState() {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_AUDIO_STATE_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_AUDIO_STATE_ACK);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * Checks every 10 ms until a frame is queued, then takes it; waitMilesSeconds does not bound
     * the wait. Only an interrupt ends it early.
     */
    @Override
    public byte[] getOneAudioPack(int waitMilesSeconds)
            throws InterruptedException {
        while (audioFrames.size() < 1) {
            Thread.sleep(10);
        }
        return audioFrames.take();
    }

    /**
     * Checks mVideoList every 100 ms until it has a frame, with no timeout. Returns null when
     * interrupted, or when another consumer empties the list between the check and removeFirst.
     */
    @Override
    public VideoFrame getOneVideoFrame(int timeoutMilesSeconds) {
        try {
            VideoFrame reuslt = null;
            while (mVideoList.size() < 1) {
                Thread.sleep(100);
            }
            try {
                reuslt = mVideoList.removeFirst();
            } catch (NoSuchElementException e) {
                dbg.w(e);
            }
            return reuslt;
        } catch (InterruptedException e) {
            dbg.w(e);
        }
        return null;
    }

    /**
     * Same polling as getOneVideoFrame, but reads the videoFrames queue that putOneVideoFrame2
     * fills.
     */
    public VideoFrame getOneVideoFrame2(int timeoutMilesSeconds) {
        try {
            VideoFrame reuslt = null;
            while (videoFrames.size() < 1) {
                Thread.sleep(100);
            }
            reuslt = videoFrames.take();
            return reuslt;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The next frame to draw. The list starts at a key frame (putOneVideoFrame waits for one), so
     * the first frame after requireVideo is an I frame. The frame the caller drew before is not
     * needed here.
     */
    public VideoFrame getOneIFrame(VideoFrame last) {
        return getOneVideoFrame(-1);
    }

    /**
     * Copies the next audio frame from the device into buf: its length, or 0 when none came
     * within 100 ms.
     */
    public int getDataFileFromServer(String fileName, byte[] buf, int size) {
        try {
            byte[] frame = audioFrames.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (frame == null) {
                return 0;
            }
            // A frame larger than size is cut: a 320-byte frame with size 256 copies 256 bytes and
            // returns 256, and the other 64 bytes are dropped.
            int len = Math.min(size, frame.length);
            System.arraycopy(frame, 0, buf, 0, len);
            return len;
        } catch (InterruptedException e) {
            return 0;
        }
    }

    public int getVideoStream() {
        return videoStream;
    }

    /**
     * Tracked; isLock and path go into the package through muteFileLock.
     */
    @Override
    public void lockEvent(boolean isLock, String path) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_LOCK_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_LOCK_ACK);
        tmpPakage.muteFileLock(path, isLock);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * Tagged with the true flag and not tracked in sentOverList.
     */
    @Override
    public void motionDetection(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_MOTION_DET_ENABLE_REQ,
                true);
        state.muteMotionDectecion(isOn);
        this.sendPacakge(state);
    }

    @Override
    public void noiseDetection(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_NOISE_ENABLE_REQ);
        state.muteNoiseDectecion(isOn);
        this.sendPacakge(state);
    }

    /**
     * If the attached package has ack command 0, only a PlayerActivity listener gets the event.
     * Events with other ack commands, or with nothing attached, go to any listener. The listener
     * runs on whichever thread raised the event: the reader, the timer or the sender.
     */
    public void onTransmitEvent(TransmitEvent event) {
        synchronized (this) {
            if (eventListner != null) {
                SSPPackage attach = event.getAttach();
                if (attach != null && attach.getAckCommand() == 0) {
                    if (eventListner instanceof PlayerActivity) {
                        eventListner.transmitEvent(event);
                    }
                } else {
                    eventListner.transmitEvent(event);
                }
            }
        }
    }

    /**
     * Tears down any earlier connection first, then starts a new reader thread. Returning true
     * means only that the thread started; a failed connect is reported later as CONN_TIME_OUT. If
     * a credential is missing, it returns false and the earlier connection stays closed.
     */
    @Override
    public boolean open() {
        boolean ret = true;
        dbg.d("open");
        MediaEventListener listener = dataListener;
        this.close();
        dataListener = listener;    // set before open, so a connect failing at once is reported
        if (this.paramMap.get("UserName") == null
                || this.paramMap.get("Id") == null
                || this.paramMap.get("Password") == null) {
            dbg.d("arguments is not com");
            ret = false;
        } else {
            // A cancelled Timer cannot take new tasks, so each connection gets a fresh timer.
            hbTimer = new Timer();
            lastTimeStamp = 0;
            // Frames from the earlier connection are dropped so they are not shown after the new
            // one starts.
            videoFrames.clear();
            mVideoList.clear();
            audioFrames.clear();
            bStop = false;  // close() above stopped the old connection, not this one
            runThread = new Thread(this);
            runThread.start();
        }
        return ret;
    }

    /**
     * Talk-back state: openIntercom sets up the queue and thread, sendAudioData fills the queue,
     * and stopInterCom clears the flag.
     */
    Thread intercommThread;
    ArrayBlockingQueue<ByteBuffer> intercommData;
    boolean bIntercomm;

    /**
     * Each call makes a new queue of 10 and a new thread. Before the first call, sendAudioData
     * finds the queue null and drops the frame.
     */
    public void openIntercom() {
        intercommData = new ArrayBlockingQueue<ByteBuffer>(10);
        intercommThread = new Thread(intercomRun);
        intercommThread.start();
    }

    /**
     * Writes queued talk-back packages straight to peer, outside the sender executor. The flag is
     * checked only after take() returns, so once stopInterCom clears it, the thread leaves after
     * the next frame arrives or when it is interrupted.
     */
    Runnable intercomRun = new Runnable() {
        ByteBuffer sendbuf;

        @Override
        public void run() {
            bIntercomm = true;
            while (bIntercomm) {
                try {
                    sendbuf = intercommData.take();
                    dbg.w("sending a audio fram: "
                            + new String(sendbuf.array()));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                if (sendbuf != null) {
                    try {
                        peer.write(sendbuf);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (NotYetConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    /**
     * Tracked; the PLAY_YELP ack removes it from sentOverList.
     */
    @Override
    public void playYELP() {
        dbg.i("播放警报铃声");
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_PLAY_YELP,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_PLAY_YELP_ACK);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * add() throws IllegalStateException when the 50-frame queue is full; the frame is then
     * dropped and the queue left as it is.
     */
    public void putOneAudioFrame(byte[] frame) {
        try {
            audioFrames.add(frame);
        } catch (IllegalStateException ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Keeps a frame when the gap since the last frame is under eight frame periods. At 25 fps the
     * period is 1000/25 = 40, so the limit is 320 ms; at 30 fps it is 33 * 8 = 264 because of
     * integer division. A key frame after a larger gap is kept; any other frame is dropped and
     * reopens the key-frame wait. A frame rate of 0 makes the division throw ArithmeticException,
     * which ends run()'s loop.
     */
    public void putOneVideoFrame(VideoFrame frame) {
        if (lastTimeStamp == 0) {
            // The first frame sets the base, so its gap is 0.
            lastTimeStamp = frame.getTimeStamp();
        }
        // 等待关键帧
        if (mIFrameNeeded) {
            if (frame.isKeyFrame()) {
                mVideoList.add(frame);
                mIFrameNeeded = false;
                dbg.i("got iframe");
            } else
                dbg.w("waiting for iframe", frame.getTimeStamp(),
                        frame.getTimeStamp() - lastTimeStamp);
        } else {
            // 帧间隔过大视为丢帧, 非关键帧时重新等待关键帧
            if (frame.getTimeStamp() - lastTimeStamp >= 1000 / frame.getFrameRate() * 8) {
                dbg.e("frame lost, iframe=" + frame.isKeyFrame(),
                        frame.getFrameRate(), frame.getTimeStamp(),
                        (frame.getTimeStamp() - lastTimeStamp));

                if (frame.isKeyFrame())
                    mVideoList.add(frame);
                else
                    mIFrameNeeded = true;
            } else {
                mVideoList.add(frame);
            }
        }
        // Updated for dropped frames too, so each gap is measured from the last frame seen, not
        // the last one kept.
        lastTimeStamp = frame.getTimeStamp();
    }

    /**
     * Drops a non-key frame when the gap exceeds max(frameRate * 2, 1000) ms; at 25 fps that is
     * 1000 ms. The queue is held to 16 frames: a frame arriving when it already has 16 sets
     * lostFlag and is lost, and the next key frame clears both queues. lastTimeStamp moves only
     * when a frame is kept.
     */
    public void putOneVideoFrame2(VideoFrame frame) {
        long interval = frame.getTimeStamp() - lastTimeStamp;
        long maxInterval = frame.getFrameRate() * 2;
        if (interval > (maxInterval >= 1000 ? maxInterval : 1000)
                && !frame.isKeyFrame()) {
            // 如果当前帧 - 最后值 big and not IFram.
            return;
        }
        try {
            if (lostFlag) {
                if (frame.isKeyFrame()) {
                    videoFrames.clear();
                    audioFrames.clear();
                    lostFlag = false;
                    videoFrames.add(frame);
                    lastTimeStamp = frame.getTimeStamp();
                }
            } else {
                if (videoFrames.size() <= 15) {
                    videoFrames.add(frame);
                    lastTimeStamp = frame.getTimeStamp();
                } else {
                    lostFlag = true;
                }
            }

        } catch (IllegalStateException e) {
            // If adding to a full queue throws, both video and audio queues are emptied.
            videoFrames.clear();
            audioFrames.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A piece whose getAlarmEventLength is not 0 clears the pieces before it and then joins the
     * list; pieces with 0 are appended after it. Packages without event data are ignored, and so
     * is everything while isStartDownload is false.
     */
    public void receiveEventVideo(SSPPackage tmpSendPkg) {
        if (!isStartDownload) {
            return;
        }
        int fileLength = 0;
        byte[] eventPieceData = tmpSendPkg.getAlarmEventData();
        int eventDataLength = tmpSendPkg.getAlarmEventLength();
        int size = tmpSendPkg.getEventDataSize();
        if (eventPieceData == null) // 包有误
        {
            return;
        } else {
            EventVideo tmpVideo = new EventVideo(this, eventDataLength, size,
                    eventPieceData);
            // Created without a lock; only the reader thread calls this, through
            // receiveTransmit_ACK.
            if (eventVideoList == null) {
                eventVideoList = new LinkedList<EventVideo>();
            }
            synchronized (eventVideoList) {
                if (eventDataLength != 0) {
                    fileLength = eventDataLength;
                    dbg.d("fileLength:" + fileLength);
                    eventVideoList.clear();
                }

                eventVideoList.add(tmpVideo);
            }
        }
    }

    /**
     * Tracked; the RECORD ack removes it from sentOverList.
     */
    @Override
    public void recordVideo(boolean isOn) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_VIDEO_RECORD_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_VIDEO_RECORD_ACK);
        tmpPakage.enableVideoRecord(isOn);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * Tagged with the true flag and not tracked.
     */
    @Override
    public void recordVideoSilent(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_RECORD_AUDIO_ENABLE_REQ,
                true);
        state.muteVideoRecord(isOn);
        this.sendPacakge(state);
    }

    /**
     * Clears the current listener whatever object is passed in.
     */
    public void removeTransmitEnventListener(TransmitEventListener listener) {
        synchronized (this) {
            this.eventListner = null;
        }
    }

    /**
     * Resets the key-frame gate and timestamp before the request goes out, so the first frames of
     * the new stream start a fresh sequence. videoFrames is cleared but mVideoList is not, so
     * frames already queued for getOneVideoFrame remain. The flag also changes how receive() and
     * HeartBeatTask treat failures.
     */
    public void requireVideo(boolean isRequestVideo) {
        mIFrameNeeded = true;
        lastTimeStamp = 0;
        videoFrames.clear();
        this.isRequestVideo = isRequestVideo;
        SSPPackage enableRequest = new SSPPackage(8);
        enableRequest.enableVideo(isRequestVideo, videoStream);
        sendPacakge(enableRequest);
    }

    /**
     * Like the other PTZ commands, it sends a single PTZ code and is not tracked.
     */
    @Override
    public void restPtz() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_RESET);
        this.sendPacakge(state);
    }

    @Override
    public void rollDown() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_TO_DOWN);
        this.sendPacakge(state);
    }

    @Override
    public void rollUp() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_TO_UP);
        this.sendPacakge(state);
    }

    /**
     * Body of runThread. A failed connect() returns at once, having reported already. The
     * heartbeat runs every 30 s and the timeout check every second, both first after 1 s. Any
     * exception from reading or dispatching ends the loop and the thread.
     */
    @Override
    public void run() {
        dbg.d("media thread started");
        boolean isConnected = this.connect();
        if (!isConnected) {
            return;
        }
        bStop = false;
        dbg.d("begin receive data!");
        try {
            hbTimer.schedule(new HeartBeatTask(this), 1000, 30 * 1000);
            hbTimer.schedule(new TimeOutChecker(this), 1000, 1000);
            while (!bStop) {
                // Blocks until a whole package arrives or the read fails; closing the socket from
                // close() makes it fail.
                SSPPackage recvTmp = receivePackage(peer);
                if (recvTmp != null) {
                    this.onReceivedPackage(recvTmp);
                } else {
                    dbg.e("recv null");
                }
            }
            dbg.e("out while bStop:" + bStop);
        } catch (Exception e) {
            e.printStackTrace();
            dbg.d("e:" + e.toString() + "  \tdataListener:" + dataListener);
            if (dataListener != null && runThread == Thread.currentThread()) {  // not a connection closed for a new one
                dataListener.OnMediaDataException(MediaEvent.CONN_DISCONNECT);
            }
        }

        return;
    }

    @Override
    public void scanH() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_AUTO_H);
        this.sendPacakge(state);
    }

    /**
     * scanPause and scanStop send the same PTZ_TURN_SCAN_STOP code.
     */
    @Override
    public void scanPause() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_SCAN_STOP);
        this.sendPacakge(state);
    }

    @Override
    public void scanStop() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_SCAN_STOP);
        this.sendPacakge(state);
    }

    @Override
    public void scanV() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_AUTO_V);
        this.sendPacakge(state);
    }

    /**
     * Goes through the intercom queue, not the sender executor. A full queue, or no queue before
     * openIntercom, drops the frame with a printed stack trace.
     */
    public void sendAudioData(byte[] audioData) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(TransmitCommand.COMMAND_PARAM_TRANSMIT_INTERCOM_DATA);
        state.putAudioData(audioData);
        ByteBuffer byteBuffer = state.getByteBuffer();
        try {
            intercommData.add(byteBuffer);
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    /** One recorded talk-back frame: the first len bytes of audioData (cycle: its number). */
    public void sendAudioData(int cycle, byte[] audioData, int len) {
        // copyOf pads with zeros when len is past the array's end and throws
        // NegativeArraySizeException when len is negative.
        sendAudioData(java.util.Arrays.copyOf(audioData, len));
    }

    /**
     * Tracked. The whole file is read with getFileBytes; for a missing or unreadable file
     * putAudioData gets null.
     */
    public void sendAudioDataFile(String audioPath) {
        SSPPackage tmpPack = new SSPPackage(10);
        byte[] tempByte = this.getFileBytes(audioPath);
        tmpPack.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_INTERCOM_DATA,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_INTERCOM_DATA_ACK);
        tmpPack.putAudioData(tempByte);
        sentOverList.add(tmpPack);
        sendPacakge(tmpPack);
    }

    /**
     * open() has already checked that all three values are in paramMap. The package goes through
     * the sender executor, so it is written before anything queued after it.
     */
    public void sendLoginPackage() {
        dbg.d("send login command");
        SSPPackage login = new SSPPackage(2001);
        login.addParam("UserName", (String) paramMap.get("UserName"));
        login.addParam("Password", (String) paramMap.get("Password"));
        login.addParam("DeviceSerial", (String) paramMap.get("Id"));
        dbg.d("id = " + paramMap.get("Id"));
        this.sendPacakge(login);
    }

    /**
     * Uploads a local file as an ALARMTONE payload in a tracked request; as in sendAudioDataFile,
     * an unreadable file gives null data.
     */
    public void sendYelp(String path) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_UPLOAD_DATA__REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_UPLOAD_DATA_ACK);
        tmpPakage.setSspType(SspType.ALARMTONE);
        byte[] tempByte = this.getFileBytes(path);
        tmpPakage.putAlarmEventData(tempByte);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    @Override
    public void setAllSafety(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_ALL_SAFETY__REQ, true);
        state.muteOneKeySecurity(isOn);
        sendPacakge(state);
    }

    /**
     * Built with the same SSPPackage(8) constructor as the video request in requireVideo; not
     * tracked.
     */
    @Override
    public void setAudio(boolean isOn) {
        SSPPackage state = new SSPPackage(8);
        state.enableAudio(isOn);
        this.sendPacakge(state);
    }

    /**
     * Called from connect() on the reader thread after each successful connect.
     */
    public void setConnectListener(ConnectSuccessListener mConnectListener) {
        this.mConnectListener = mConnectListener;
    }

    @Override
    public void setLoopVideo(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_LOOP_VIDEO__REQ);
        state.muteVideoRecordCyclic(isOn);
        this.sendPacakge(state);
    }

    /**
     * Only forwards to MediaStreamer; disconnect() clears the listener, and open() restores it
     * afterwards.
     */
    @Override
    public void setMediaDataListener(MediaEventListener listener) {
        super.setMediaDataListener(listener);
    }

    @Override
    public void setMotion(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(TransmitCommand.COMMAND_PARAM_TRANSMIT_MOTION__REQ);
        state.muteMotionDectecionPOE(isOn);
        this.sendPacakge(state);
    }

    @Override
    public void setNight(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_NIGHT_VISION__REQ);
        state.muteNightVision(isOn);
        this.sendPacakge(state);
    }

    @Override
    public void setNoise(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_NOISE__REQ);
        state.muteNoiseDectecionPOE(isOn);
        this.sendPacakge(state);
    }

    public void setOnDataRespListener(
            OnDataRespListener mOnDataRespListener) {
        this.mOnDataRespListener = mOnDataRespListener;
    }

    public void setOnIntercomListener(OnIntercomListener listener) {
        this.mOnIntercomListener = listener;
    }

    @Override
    public void setPreset() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_SET_PREST);
        this.sendPacakge(state);
    }

    @Override
    public void setRecordDuration(int dur) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_RECORD_DURATION__REQ,
                true);
        state.setVideoRecordDuration(dur);
        this.sendPacakge(state);
    }

    /**
     * Changes the flag without sending anything, unlike requireVideo.
     */
    public void setRequestVideo(boolean isRequestVideo) {
        this.isRequestVideo = isRequestVideo;
    }

    public void setStartDownload(boolean isStartDownload) {
        this.isStartDownload = isStartDownload;
    }

    /**
     * Tracked; date and time go into the package as the caller formatted them.
     */
    @Override
    public void setSystemTime(String date, String time) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_TIME_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_TIME_ACK);
        tmpPakage.setSspParam(SspKey.DATE, date);
        tmpPakage.setSspParam(SspKey.TIME, time);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * Sends the phone's current local time and expects no reply. Time.month counts from 0, so the
     * first month is sent as 01. DATE is the year followed by two-digit month and day; TIME is
     * HHMMSS, so 9:05:07 goes out as 090507.
     */
    @Override
    public void setSystemTimeNoReply() {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_TIME_REQ);
        Time t = new Time();
        t.setToNow();
        tmpPakage.setSspParam(SspKey.DATE,
                String.format("%d%02d%02d", t.year, t.month + 1, t.monthDay));
        tmpPakage.setSspParam(SspKey.TIME,
                String.format("%02d%02d%02d", t.hour, t.minute, t.second));
        sendPacakge(tmpPakage);
    }

    /**
     * Tracked; the TIMERZONE ack removes it from sentOverList.
     */
    @Override
    public void setTimeZone(int timeZone) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_TIMEZONE_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_SYSTEM_TIMERZONE_ACK);
        tmpPakage.setTimeZone(timeZone);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    public void setTransmitEnventListener(TransmitEventListener listener) {
        synchronized (this) {
            this.eventListner = listener;
        }
    }

    public void setUpdateHistoryHumitrueListener(
            UpdateHistoryHumitrueListener mUpdateHistoryHumitrueListener) {
        this.mUpdateHistoryHumitrueListener = mUpdateHistoryHumitrueListener;
    }

    /**
     * Takes effect with the next requireVideo, which is where the stream number is sent.
     */
    public void setVideoStream(int stream) {
        videoStream = stream;
    }

    @Override
    public void setWDR(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(TransmitCommand.COMMAND_PARAM_TRANSMIT_WDR__REQ);
        state.muteWDR(isOn);
        this.sendPacakge(state);
    }

    /**
     * Tracked; type goes into the ALARMTONE parameter.
     */
    @Override
    public void setYelp(int type) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_YELP_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_YELP_ACK);
        tmpPakage.setSspParam(SspKey.ALARMTONE, type);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * Only tells the device to start talk-back; the local sending thread is started separately by
     * openIntercom.
     */
    @Override
    public void startInterCom() {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_START_INTERCOM_REQ,
                true);
        this.sendPacakge(state);
    }

    @Override
    public void statusLight(boolean isOn) {
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_GD5700_SYSTEM_STATUE_LED_REQ,
                true);
        state.muteStatusLight(isOn);
        this.sendPacakge(state);
    }

    @Override
    public void stopDownloadEvent(String path) {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_STOP_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_MEDIA_DOWNLOAD_STOP_ACK);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    /**
     * Clears the intercom flag, then sends a tracked stop request that the STOP_INTERCOM ack
     * removes.
     */
    @Override
    public void stopInterCom() {
        bIntercomm = false;
        SSPPackage state = new SSPPackage(10);
        state.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_STOP_INTERCOM_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_STOP_INTERCOM_ACK);
        sentOverList.add(state);
        sendPacakge(state);
    }

    @Override
    public void turnLeft() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_TO_LEFT);
        this.sendPacakge(state);
    }

    @Override
    public void turnRight() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_TO_RIGHT);
        this.sendPacakge(state);
    }

    /**
     * Tracked; the UPLOAD ack removes it from sentOverList.
     */
    @Override
    public void upLoadREQ() {
        SSPPackage tmpPakage = new SSPPackage(10);
        tmpPakage.setTransmitCmd(
                TransmitCommand.COMMAND_PARAM_TRANSMIT_UPLOAD_REQ,
                TransmitCommand.COMMAND_PARAM_TRANSMIT_UPLOAD_ACK);
        sentOverList.add(tmpPakage);
        sendPacakge(tmpPakage);
    }

    @Override
    public void zoomIn() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_TO_ENLARGE);
        this.sendPacakge(state);
    }

    /**
     * Sends the tap point as X_Axis and Y_Axis integer parameters with the ORIGIN_SEND PTZ code.
     */
    @Override
    public void zoomInPosition(int x, int y) {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.ORIGIN_SEND);
        state.addParam("X_Axis", x);
        state.addParam("Y_Axis", y);
        this.sendPacakge(state);
    }

    @Override
    public void zoomOut() {
        SSPPackage state = new SSPPackage(10);
        state.setPtzCommand(PTZ_CMD.PTZ_TURN_TO_NARROW);
        this.sendPacakge(state);
    }

    /**
     * The heartbeat package is built once per task. Its buffer is rewound before each write so the
     * same bytes go out every 30 s, written on the timer thread straight to peer.
     */
    private static final class HeartBeatTask extends TimerTask {
        SSPPackage hearbeat = new SSPPackage(5);
        ByteBuffer bf = hearbeat.getByteBuffer();
        final TransmitStreamService service;

        HeartBeatTask(TransmitStreamService service) {
            this.service = service;
        }

        @Override
        public void run() {
            try {
                dbg.d("HeartBeatTask!");
                bf.rewind();
                service.peer.write(bf);
                calculateBytesOut(bf.limit());
            } catch (IOException e) {
                // While video is requested, a failed heartbeat is only printed; otherwise it is
                // reported as CONN_DISCONNECT.
                if (!service.isRequestVideo && service.dataListener != null)
                    service.dataListener
                            .OnMediaDataException(MediaEvent.CONN_DISCONNECT);
                e.printStackTrace();
            } catch (NotYetConnectedException ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * 定时获取当前温湿度的任务...
     */
    private static final class RtHumitureRequester extends TimerTask {
        final TransmitStreamService service;

        RtHumitureRequester(TransmitStreamService s) {
            service = s;
        }

        /**
         * Builds a new current-reading request each time and writes it straight to peer on the
         * timer thread. It is not tracked; the reply takes the current-reading branch of
         * onReceivedPackage.
         */
        @Override
        public void run() {
            try {
                dbg.i("获取一次当前温湿度...");
                SSPPackage state = new SSPPackage(10);
                state.setTransmitCmd(TransmitCommand.COMMAND_PARAM_CUR_TEMP_HIM_REQ);
                state.addParam(REQ_ARG_WAIT, REQ_VAL_TURE);
                ByteBuffer bf = state.getByteBuffer();
                bf.rewind();
                service.peer.write(bf);
                dbg.w("sending a pkg: " + new String(bf.array()).trim());
            } catch (IOException e) {
                e.printStackTrace();
                dbg.e(e);
            } catch (NotYetConnectedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 检查G协议包的超时状态.
     */
    private static final class TimeOutChecker extends TimerTask {
        final TransmitStreamService service;

        TimeOutChecker(TransmitStreamService service) {
            this.service = service;
        }

        /**
         * Runs on hbTimer every second from run(); it takes sentOverList's lock inside
         * checkTimeout.
         */
        @Override
        public void run() {
            service.checkTimeout();
        }
    }

    /**
     * 针对视频接收状态的检查... 十秒没收到视频包就判为没视频.
     */
    static class VideoChecker extends Handler {

        /**
         * Its own copy of the listener, set at construction and by setMediaDatasListener.
         */
        MediaEventListener dataListener;

        public VideoChecker(Looper looper, MediaEventListener mediaEventListener) {
            super(looper);
            this.dataListener = mediaEventListener;
        }

        /**
         * Each CHECK arms a NO_VIDEO_ANY_MORE message 10 s later, which reports CONN_DISCONNECT.
         * RECHECK removes pending CHECK and NO_VIDEO_ANY_MORE messages and sends a CHECK, so each
         * RECHECK restarts the 10 s window. RECHECK then runs into default, which only breaks.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TransmitStreamService.MSG_NO_VIDEO_ANY_MORE:
                    dbg.e("这里视频已经断开...");
                    if (dataListener != null) {
                        dbg.e("媒体事件回调接口", MediaEvent.CONN_DISCONNECT);
                        dataListener
                                .OnMediaDataException(MediaEvent.CONN_DISCONNECT);
                    } else
                        dbg.e("媒体事件回调接口 null！！！");
                    break;
                case TransmitStreamService.MSG_CHECK_VIDEO:
                    // Several CHECK messages without a RECHECK between them arm several
                    // NO_VIDEO_ANY_MORE messages, and each one reports.
                    sendEmptyMessageDelayed(TransmitStreamService.MSG_NO_VIDEO_ANY_MORE,
                            TransmitStreamService.DELAYED_CHECK_VIDEO);
                    break;
                case TransmitStreamService.MSG_RECHECK_VIDEO:
                    removeMessages(TransmitStreamService.MSG_CHECK_VIDEO);
                    removeMessages(TransmitStreamService.MSG_NO_VIDEO_ANY_MORE);
                    sendEmptyMessage(TransmitStreamService.MSG_CHECK_VIDEO);
                default:
                    break;
            }
        }

        public void setMediaDatasListener(MediaEventListener listener) {
            dbg.e("媒体事件监听器..", listener == null);
            this.dataListener = listener;
        }

    }

    /**
     * Receives the events from onTransmitEvent: acks, timeouts and write failures.
     */
    public interface TransmitEventListener {

        void transmitEvent(TransmitEvent response);
    }

    /**
     * second is the start of the finished one-second bucket in epoch milliseconds; bytes is the
     * total counted in that second.
     */
    public interface BytesCalculator {
        public void onBytesOut(long second, int bytes);

        public void onBytesIn(long second, int bytes);
    }

}
