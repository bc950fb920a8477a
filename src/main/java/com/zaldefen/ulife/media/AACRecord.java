/*
 * Captures mono 16-bit PCM from the microphone and AAC-encodes it on two threads joined by a
 * bounded queue. start() sizes the buffer, builds the AudioRecord and the queue, then launches
 * run() as the capture thread and runEncodeAAC as the encoder thread. In intercom mode each
 * encoded packet goes to the streamer; otherwise the native encoder is set up with a file path and
 * fed raw PCM through encodeFile. Both loops end once stop() sets the volatile bStop. The encoder
 * thread then tears down the native encoder and sets isUnInit, which isReStart() checks.
 */
package com.zaldefen.ulife.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.format.Time;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.AppData;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class AACRecord implements Runnable {
    /**
     * Public and not final, defaulting to 0; start() reads it for buffer sizing, for the
     * AudioRecord and for BitRate, so it must hold the wanted rate before start().
     */
    public static int RECORDER_SAMPLERATE; // 录制频率
    /** Buffers read from the microphone since the last start(); curCycle - 1 is the newest one's index. */
    public static int curCycle;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO; // 录制通道，
    // 这里采用单声道
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT; // 量化位数,
    // 默认是16位
    static int BitRate;

    /**
     * Volatile because stop() writes it on one thread while both worker loops poll it on their own
     * threads.
     */
    volatile boolean bStop;// 是否停止录音
    /**
     * Read by the encoder thread at init, once per buffer and at teardown to choose between
     * streaming and file output.
     */
    boolean isIntercom = false;
    /**
     * True until the encoder thread has initialised the native encoder, and true again after it
     * tears it down.
     */
    boolean isUnInit = true;
    /**
     * The platform minimum rounded up to a multiple of 1024; it sets both the PCM read size and
     * the AAC output buffer size.
     */
    int bufferSize;
    AACEncoder aacEncoder;
    private boolean encodeStop;
    /**
     * Rebuilt with capacity 32 on each start(); it carries PCM arrays from the capture thread to
     * the encoder thread.
     */
    ArrayBlockingQueue<byte[]> audioFrames; // 数据buf
    /**
     * Must be set through setMediaStreamer before an intercom start(), because each encoded packet
     * is passed to it.
     */
    TransmitStreamService streamer;
    MediaRecorder mediaRecorder;
    File audioFile;
    DataOutputStream dos;
    private Thread getAudioPCM; // 录音线程
    private Thread feedEncodeAAC; // 编码线程

    private Context mContext;
    int number = 0;

    public AACRecord(VideoDecoder videoDecoder, Context mContext) {
        aacEncoder = new AACEncoder();
        this.mContext = mContext;
    }

    /**
     * @return 最大公约数
     */

    private int gcd(int a, int b) {
        // 利用欧几里得除法求最大公约数算法
        int remainder;
        while (b > 0) {
            remainder = a % b;
            a = b;
            b = remainder;
        }
        return a;
    }

    /**
     * @return 最小公倍数
     */
    private int lcm(int a, int b) {
        // Dividing before multiplying keeps the intermediate smaller: lcm(44100, 1024) = 44100 *
        // (1024 / 4) = 11289600.
        return a * (b / gcd(a, b));
    }

    /**
     * 关闭音频文件输出流
     */

    private void stopWrite() {
        try {
            dos.flush();
            dos.close();

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Creates the working directory if needed, then opens android_1600.aac there (truncating it)
     * as the stream used by writeAACFile and stopWrite; if opening fails, dos is left null.
     */
    public void createFileTest() {
        String rootPath = AppData.workingPath;
        Time t = new Time();
        t.setToNow();
        File path = new File(rootPath);
        if (!path.exists()) {
            path.mkdirs();
        }

        audioFile = new File(path, "android_1600.aac");
        try {
            dos = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(audioFile)));
        } catch (FileNotFoundException e) {
            dos = null;
            e.printStackTrace();
        }
    }

    /**
     * 判断对象是否要停止销毁
     */
    public boolean isReStart() {
        // Before any start() both threads are null and only isUnInit decides, which is initially
        // true.
        if (feedEncodeAAC != null && getAudioPCM != null) {
            dbg.d("isUnInit:" + isUnInit + ",  feedEncodeAAC.isAlive():" + feedEncodeAAC.getState() + ",  getAudioPCM.isAlive():" + getAudioPCM.isAlive());
            // The empty branch falls through to return true, so the result is true only when the
            // encoder is uninitialised and both threads have ended.
            if (isUnInit && (!feedEncodeAAC.isAlive()) && (!getAudioPCM.isAlive())) {
            } else {
                return false;
            }
            return true;
        }
        return isUnInit;
    }

    /**
     * 音频采集异常回调
     */
    public abstract void recordNotSupport();

    public interface AACRecordException {
        void audioRecordException();
    }

    private AACRecordException mAACRecordException;

    public void setAACRecordException(AACRecordException mAACRecordException) {
        this.mAACRecordException = mAACRecordException;
    }

    // 录音线程
    @Override
    public void run() {

        // If the AudioRecord failed to initialise, startRecording throws IllegalStateException;
        // the thread then reports through recordNotSupport and ends, while the encoder thread
        // keeps polling until stop().
        try {
            audioRecord.startRecording();
            dbg.d("state01:" + audioRecord.getState());
        } catch (IllegalStateException e) {
            dbg.d("record not Support");
            e.printStackTrace();
            recordNotSupport();
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        while (!bStop) {
            // 从MIC保存数据到缓冲区
            byte[] tempBuffer = new byte[bufferSize];
            int readSize = 0;
            try {

                readSize = audioRecord.read(tempBuffer, 0, bufferSize);
                // Counts every read, including ones that return an error code.
                curCycle++;
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            }
            // The whole array is queued whatever readSize is, unless the read reports
            // ERROR_INVALID_OPERATION.
            if (AudioRecord.ERROR_INVALID_OPERATION != readSize) {
                try {
                    // add() throws IllegalStateException when all 32 slots are full, so a buffer
                    // is dropped whenever the encoder falls behind.
                    audioFrames.add(tempBuffer);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        if (audioRecord != null) {
            try {
                dbg.d("state03:" + audioRecord.getState());
                audioRecord.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord = null;
        }
    }

    private AudioRecord audioRecord;

    // AAC编码线程
    Runnable runEncodeAAC = new Runnable() {
        @Override
        public void run() {
            Environment.getExternalStorageDirectory();

            if (!isIntercom) {
                aacEncoder.initFile(BitRate, 1, RECORDER_SAMPLERATE, 16, AppData.workingPath + "android_1600.aac");
            } else {
                aacEncoder.init(BitRate, 1, RECORDER_SAMPLERATE, 16);
            }
            dbg.d("aacEncoder.init()");
            isUnInit = false;
            byte[] buffer;
            while (!bStop) {
                try {
                    // The 100 ms timeout makes the loop recheck bStop at least that often, even
                    // when no audio arrives.
                    buffer = audioFrames.poll(100, TimeUnit.MILLISECONDS);
                    if (buffer == null) {
                        continue;
                    }
                } catch (InterruptedException e2) {
                    dbg.e(e2);
                    e2.printStackTrace();

                    continue;
                }
                // The AAC output buffer is sized to the PCM buffer, for example 4096 bytes.
                byte[] aacBuffer = new byte[bufferSize];
                if (!isIntercom) {
                    aacEncoder.encodeFile(buffer);
                } else {
                    // encode() returns the AAC byte count, and only that many bytes of aacBuffer are
                    // sent.
                    int result = aacEncoder.encode(buffer, buffer.length, aacBuffer, aacBuffer.length);
                    if (result > 0 && aacBuffer != null) {
                        byte[] aBytes = new byte[result];
                        System.arraycopy(aacBuffer, 0, aBytes, 0, result);
                        if (!isIntercom) {
                            dbg.i("write acc-pkg to ipcamera");
                            writeAACFile(aBytes);
                        } else {
                            dbg.i("send acc-pkg to ipcamera");
                            streamer.sendAudioData(aBytes);
                        }
                    }
                }
            }
            // Uses the same flag as the init step to choose the matching teardown call.
            if (!isIntercom) {
                dbg.d("uninitFile.......");
                aacEncoder.uninitFile();
            } else {
                aacEncoder.uninit();
            }
            // Once this is set and both threads have ended, isReStart() reports true.
            isUnInit = true;
            dbg.d("aacEncoder.uninit()");
        }
    };

    public void setMediaStreamer(TransmitStreamService streamer) {
        this.streamer = streamer;
    }

    public void setIntercom(boolean isIntercom) {
        this.isIntercom = isIntercom;
    }

    public void start(boolean isIntercom) {


        this.isIntercom = isIntercom;
        bStop = false;
        encodeStop = false;
        curCycle = 0;

        bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
                RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);

        dbg.d("bufferSize:" + bufferSize);
        // Rounds up to whole KiB: a minimum of 3584 gives 3 with remainder 512, so size becomes 4
        // and bufferSize becomes 4096, while 4096 stays 4096.
        int size = bufferSize / 1024;
        if (bufferSize % 1024 > 0) {
            size += 1;
        }
        bufferSize = size * 1024;

        // This is the PCM bit rate for 16-bit mono, for example 8000 * 16 = 128000.
        BitRate = RECORDER_SAMPLERATE * 16;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING,
                bufferSize);
        dbg.d("state:" + audioRecord.getState());
        audioFrames = new ArrayBlockingQueue<byte[]>(32);
        audioFrames.clear();
        // The capture thread runs this object's run().
        getAudioPCM = new Thread(this);

        feedEncodeAAC = new Thread(runEncodeAAC);
        // 开启线程

        getAudioPCM.start();

        feedEncodeAAC.start();


    }

    /**
     * Returns without waiting for the threads to finish; use isReStart() to find out when both
     * have ended.
     */
    public void stop() {
        dbg.d("stop");
        bStop = true;
        if (getAudioPCM != null)
            getAudioPCM.interrupt();
        if (feedEncodeAAC != null)
            feedEncodeAAC.interrupt();
    }

    public void writeAACFile(byte[] aacData) {
        try {
            dos.write(aacData);

        } catch (IOException e) {
            dbg.e(e);
            e.printStackTrace();
        }
    }


}
