/*
 * Receives command packets from a Bluetooth earphone, dispatches them by a little-endian 16-bit id
 * in the first two bytes, and turns audio packets into PCM for a listener. Audio packets go from
 * putData onto a dedicated handler thread. That thread queues each packet in rawBlockingQueue,
 * splits out its payload bytes into byteBlockingQueue, and decodes every full 40-byte Opus frame.
 * Config packets update the format fields that size the decode buffer, and signature packets write
 * into the shared EarPhoneCtrEngine.sigInfoFromEarDev. reset clears the queues and rate counters,
 * and destrory also stops the thread and frees the decoder.
 */
package com.tencent.iot.earphone;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.iot.earphone.verify.BlueVerifyHelper;
import com.tencent.iot.log.XWLog;
import com.tencent.iot.opus.OpusTool;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * The constructor starts the decoder and the worker thread, so the object is ready for putData
 * once it is built.
 */
public class BleDataManager {

    private static final String TAG = "BleDataManager";
    private BlockingQueue<ByteBuffer> rawBlockingQueue = new LinkedBlockingDeque<ByteBuffer>(1000);
    /**
     * Payload bytes wait here between packets until at least DECODE_SIZE of them have built up, so
     * a frame can span two packets.
     */
    private BlockingQueue<Byte> byteBlockingQueue = new LinkedBlockingDeque<Byte>(1000);
    private HandlerThread handlerThread;
    private Handler handler;
    private OpusTool mOpusDecoder;
    private BleDataListener bleDataListener;
    private int sampleRate = 16000;
    private int channels=1;
    private int encodeType=ENCODE_TYPE_OPUS;
    /**
     * The decode buffer holds compressRatio / 2 shorts per input byte, so the default of 16 gives
     * 8 shorts per byte.
     */
    private int compressRatio=16;
    private int bitRate = 16;
    private int recordType = RECORD_TYPE_BLE;
    private static final int DEFAULT_SAMPLE_RATE    = 16000;
    private static final int DEFAULT_CHANNELS       = 1;
    private static final int ENCODE_TYPE_OPUS       = 1;
    private static final int DEFAULT_COMPRESS_RATIO = 16;
    private static final int DEFAULT_BITRATE        = 16;
    /**
     * Fixed Opus frame length in bytes that the worker takes from byteBlockingQueue for each
     * decode call.
     */
    private static final int DECODE_SIZE = 40;
    public static final int RECORD_TYPE_BLE = 1;
    public static final int RECORD_TYPE_CLASSIC = 2;
    /**
     * Start time and byte count of the current rate window, which putData updates for audio
     * packets.
     */
    private volatile long mDataRecTime = 0;
    private volatile int mDataRecLen = 0;
    private static final int BITRATE_LOG_INTVAL = 1000;

    public interface BleDataListener {
        void wakeUpNotify(boolean isWakeup);
        void recordDataNotify(byte[] data);
        void onGetConfig();
    }

    public BleDataManager() {
        init();
    }

    public void setBleDataManagerListener(BleDataListener bleDataListener) {
        this.bleDataListener = bleDataListener;
    }

    public int getDataTransType() {
        return recordType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getBitRate() {
        return bitRate;
    }

    /**
     * Both steps only create an object when none is present, so init can be called again after
     * reset or a config packet.
     */
    private void init(){
        initOpus();
        initDispatchHandler();
    }

    private void initOpus(){
        if (mOpusDecoder == null) {
            mOpusDecoder = new OpusTool();
            mOpusDecoder.initDecoder(sampleRate, channels);
        }
    }

    private void initDispatchHandler() {
        if (handler == null) {
            handlerThread = new HandlerThread("recordthread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    private void releaseOpus() {
        if (mOpusDecoder != null) {
            mOpusDecoder.releaseDecoder();
            mOpusDecoder = null;
        }
    }

    private short[] opusDecode(byte[] data) {
        if (mOpusDecoder == null) {
            return null;
        }
        // With the defaults, a 40-byte frame gets 40 * (16 / 2) = 320 shorts.
        short[] rawData = new short[data.length * (compressRatio / 2)];
        mOpusDecoder.decodePcm(data, data.length, rawData, rawData.length);
        return rawData;
    }

    /**
     * Runs on the caller's thread, and only the audio case moves work onto the handler thread.
     */
    public void putData(byte[] data) {
        final ByteBuffer dataBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // the first two bytes (little endian) hold the command id
        char cmd = (char) (dataBuffer.getShort() & 0xffff);
        switch (cmd) {
            // A wake-up command clears queued data and the rate window, makes sure the decoder and
            // thread exist, then tells the listener wakeUpNotify(false).
            case 101: {
                reset();
                init();
                if (bleDataListener != null) {
                    bleDataListener.wakeUpNotify(false);
                }
            }
            break;
            case 105: {
                parseConfig(dataBuffer);
            }
            break;
            // Command 102 is accepted and ignored, so it does not fall to the unknown-cmd log.
            case 102: {

            }
            break;
            case 65535: {
                if (data != null) {
                    mDataRecLen += data.length;
                }

                if (mDataRecTime == 0) {
                    mDataRecTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - mDataRecTime >= BITRATE_LOG_INTVAL) {
                    // Bytes times 8 divided by milliseconds gives kilobits per second: 2500 bytes
                    // over 1000 ms logs 20.0 kbps.
                    float bitRate = (float) (1.0 * mDataRecLen * 8 / (System.currentTimeMillis() - mDataRecTime));
                    XWLog.e(TAG, "Ble data rev " + bitRate + " kbps!!");
                    mDataRecLen = 0;
                    mDataRecTime = System.currentTimeMillis();
                }
                if (handler == null) {
                    break;
                }
                // The whole buffer is queued with its position left past the command id. Decoding
                // then reads it by absolute offsets on the handler thread, so putData does not
                // wait on Opus.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            rawBlockingQueue.put(dataBuffer);
                            transferOpusData();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
            case 106:{
                parseSig(dataBuffer);
            }
            break;
            default:
                XWLog.e(TAG, "onReceiveDataFromDevice unknown cmd");
                break;
        }
    }

    /**
     * Drains every queued packet on the handler thread. Example: a 50-byte packet with rawLen 44
     * queues 44 bytes and decodes one 40-byte frame, leaving 4 bytes for the next packet.
     */
    private void transferOpusData() {
        ByteBuffer eachData;
        if (rawBlockingQueue.size() <= 0){
            return;
        }
        do {
            try {
                eachData = rawBlockingQueue.poll(0, TimeUnit.MILLISECONDS);
                if (eachData == null) {
                    break;
                }
                // A packet shorter than 6 bytes has no room for the length field and payload
                // offset, so it is skipped.
                if (eachData.limit() < 6) {
                    XWLog.e(TAG, "transferOpusData packet too short");
                    continue;
                }
                // payload length at offset 4, payload starts at offset 6
                int rawLen = (int) (eachData.getShort(4) & 0xffff);
                if(rawLen <= 0){
                    continue;
                }
                // This check keeps the copy below inside the packet: with limit 50, rawLen may be
                // at most 44.
                if (rawLen > eachData.limit() - 6) {
                    XWLog.e(TAG, "transferOpusData payload length exceeds packet size");
                    continue;
                }
                byte[] b = new byte[rawLen];
                // The absolute position must be set because putData left the position at 2 after
                // reading the command id.
                eachData.position(6);
                eachData.get(b,0,b.length);
                for (int i = 0; i < b.length; i++) {
                    try {
                        byteBlockingQueue.put(b[i]);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (byteBlockingQueue.size() < DECODE_SIZE) {
                    continue;
                }
                // Decodes frames for as long as 40 or more bytes are waiting, so a burst of
                // payload gives several listener calls in one pass.
                do {
                    List<Byte> opusData = new ArrayList<>();
                    byteBlockingQueue.drainTo(opusData, DECODE_SIZE);
                    if (opusData.size() != DECODE_SIZE) {
                        continue;
                    }
                    byte[] opusByte = new byte[DECODE_SIZE];
                    for (int i = 0; i < DECODE_SIZE; i++) {
                        opusByte[i] = opusData.get(i);
                    }
                    short[] rawData = opusDecode(opusByte);
                    if (rawData == null || rawData.length <= 0) {
                        continue;
                    }
                    // Each short becomes two little-endian bytes, so 320 samples reach the
                    // listener as 640 bytes.
                    byte[] shortsByte = new byte[rawData.length * 2];
                    ByteBuffer.wrap(shortsByte).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(rawData);
                    if (bleDataListener != null) {
                        bleDataListener.recordDataNotify(shortsByte);
                    }
                }while (byteBlockingQueue.size() >= DECODE_SIZE);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        } while (rawBlockingQueue.size() > 0);
    }

    /**
     * The record type is at offset 6. Offsets 7 to 11 are read as single signed bytes, and only
     * for BLE packets of at least 12 bytes.
     */
    private void parseConfig(ByteBuffer dataBuffer) {
        if (dataBuffer.limit() < 7) {
            XWLog.e(TAG, "parseConfig packet too short");
            return;
        }
        recordType= (int) dataBuffer.get(6);
        if (recordType == RECORD_TYPE_BLE && dataBuffer.limit() >= 12) {
            encodeType= (int) dataBuffer.get(7);
            compressRatio= (int) dataBuffer.get(8);
            sampleRate = (int) dataBuffer.get(9);
            channels= (int) dataBuffer.get(10);
            bitRate = dataBuffer.get(11);
        }
        // Only the BLE Opus mode needs the decoder and thread. init creates them only when they
        // are absent, and the listener is told in every case that gets past the length check.
        if (recordType == RECORD_TYPE_BLE && encodeType == ENCODE_TYPE_OPUS) {
            init();
        }
        if (bleDataListener != null) {
            bleDataListener.onGetConfig();
        }
    }

    private void parseSig(ByteBuffer dataBuffer){
        // The buffer position is 2 after the command id, so b starts at packet byte 2. Skipping 6
        // more bytes makes the signature start at packet byte 8.
        byte[] b = new byte[dataBuffer.remaining()];
        dataBuffer.get(b);
        // When the packet is too short, a failure code and empty signature are stored, so readers
        // of sigInfoFromEarDev still see a result.
        if (b.length < 6) {
            XWLog.e(TAG, "veri parseSig sig from ear is error!!!");
            EarPhoneCtrEngine.sigInfoFromEarDev.code = BlueVerifyHelper.CgiRspCode.ERR_NET_FAIL;
            EarPhoneCtrEngine.sigInfoFromEarDev.sig = "";
            return;
        }
        byte[] sigFromEarphone = new byte[b.length - 6];
        System.arraycopy(b, 6, sigFromEarphone, 0, b.length - 6);
        EarPhoneCtrEngine.sigInfoFromEarDev.code = BlueVerifyHelper.CgiRspCode.SUC;
        EarPhoneCtrEngine.sigInfoFromEarDev.sig = new String(sigFromEarphone);
        XWLog.e(TAG, "veri parseSig sigFromEarphone :" + EarPhoneCtrEngine.sigInfoFromEarDev.sig);
    }

    /**
     * The decoder and thread are left running, so data can keep flowing after a reset.
     */
    public void reset() {
        rawBlockingQueue.clear();
        byteBlockingQueue.clear();
        mDataRecLen = 0;
        mDataRecTime = 0;
    }

    /**
     * After this, handler is null, and audio packets are then counted but dropped by putData until
     * init runs again.
     */
    public void destrory() {
        rawBlockingQueue.clear();
        byteBlockingQueue.clear();
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        if (handler != null) {
            handler = null;
        }
        releaseOpus();
    }
}
