/*
 * Receives framed packets from an earphone, dispatches each by its first byte, and turns recorded
 * audio packets into PCM for a listener. Record packets go to a single background handler thread,
 * which queues them, strips a five-byte header, gathers the payload bytes in a byte queue and
 * decodes them in fixed-size chunks with Opus or SBC, as chosen by the last config packet. Config,
 * signature, product-id/MAC and key-function packets are parsed into fields or shared static state
 * and reported through SppDataListener callbacks, while unknown commands are rebroadcast as OTA
 * data. A wake-up or config packet must arrive first, because only init() creates the decoder and
 * the handler thread that audio processing needs.
 */
package com.tencent.iot.earphone.spp;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.iot.earphone.EarPhoneCtrEngine;
import com.tencent.iot.earphone.utils.CryptUtil;
import com.tencent.iot.earphone.utils.FileUtils;
import com.tencent.iot.earphone.utils.IpUtils;
import com.tencent.iot.earphone.verify.BlueVerifyHelper;
import com.tencent.iot.log.XWLog;
import com.tencent.iot.opus.OpusTool;
import com.tencent.iot.sbc.SbcTool;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import unnamed.XWSdkManager;

public class SppDataManager {

    private static final String TAG = SppDataManager.class.getSimpleName();

    /**
     * Codec ids as sent in byte 7 of a config packet; any other value leaves both decoders
     * uninitialised.
     */
    private static final int ENCODE_TYPE_OPUS = 1;
    private static final int ENCODE_TYPE_SBC = 2;

    public static final int TRAN_TYPE_SYSTEM = 3;
    public static final int VOICE_ASSISTANT = 2;
    public static final int NOISE_REDUCTION = 1;
    public static final int TRANS_TYPE_SPP = 2;
    public static final int TRANS_TYPE_BLE = 1;
    /**
     * Values of recordType, read from byte 12 of a config packet; only long recording lets command
     * 108 start a stop request, and wakeUpNotify reports whether the mode is long.
     */
    public static final int RECORD_TYPE_LONG = 1;
    public static final int RECORD_TYPE_SHORT = 2;

    /**
     * Bytes handed to the Opus decoder per call; initSbc replaces this with three SBC frames.
     */
    private static final int DECODE_SIZE_OPUS = 40;


    /**
     * Used by opusDecode to size its PCM output at input length times compressRatio/2 shorts, for
     * example 40 bytes times 8 giving 320 samples.
     */
    private static final int DEFAULT_COMPRESS_RATIO = 16;
    private static final int DEFAULT_BITRATE = 16;
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final int DEFAULT_CHANNELS = 1;

    private SppDataListener sppDataListener;

    /**
     * Whole record packets waiting for the handler thread; a put blocks once 1000 are held.
     */
    private BlockingQueue<ByteBuffer> rawBlockingQueue = new LinkedBlockingDeque<>(1000);
    /**
     * Payload bytes carried across packets until a full decode chunk is available, so a chunk may
     * span several packets and leftovers wait for the next one.
     */
    private BlockingQueue<Byte> byteBlockingQueue = new LinkedBlockingDeque<>(1000);

    private OpusTool mOpusDecoder;
    private byte[] decodedBytes = new byte[640];
    private int decodedBytesLength = 0;
    private int default_decode_size = DECODE_SIZE_OPUS;
    /**
     * Length of one SBC frame as reported by SbcTool; stays zero until initSbc runs.
     */
    private int minimumSBCDecodeSize = 0;

    private int sampleRate = DEFAULT_SAMPLE_RATE;
    private int channels = DEFAULT_CHANNELS;
    private int encodeType = ENCODE_TYPE_OPUS;
    private int compressRatio = DEFAULT_COMPRESS_RATIO;
    private int bitRate = DEFAULT_BITRATE;

    private int dataTransType = TRANS_TYPE_BLE;
    private String deviceVersion;
    private String deviceModel;

    private boolean isSbcInited = false;
    private int recordType = RECORD_TYPE_LONG;

    private int supportKeyPress = 0;//是否支持设置：0-不支持，1-支持
    private int keyFunction = 0;//支持那些功能

    /**
     * Set by the delayed task in stopRequest; while true, putData drops record packets, and only
     * reset clears it again.
     */
    private boolean isSendStopRequest = false;

    public void setSppDataListener(SppDataListener listener) {
        this.sppDataListener = listener;
    }

    /**
     * recordDataNotify runs on the handler thread, while the other callbacks run on the thread
     * that called putData.
     */
    public interface SppDataListener {
        void recordDataNotify(byte[] bytesData);

        void wakeUpNotify(boolean isLongRecord);

        void onReceiveStopPlayer();

        void onReceiveStopRequest();

        void onGetPidAndMac(int pid, String mac);

        void onGetConfig();

        void onSetKeyFunction(int result);
    }

    /**
     *  初始化解码器 opus or sbc
     */
    private void init() {
        // encodeType comes from the latest config packet, and the dispatch thread is started even
        // when neither codec matches.
        if (encodeType == ENCODE_TYPE_OPUS) {
            initOpus();
        } else if (encodeType == ENCODE_TYPE_SBC) {
            initSbc();
        }
        initDispatchHandler();
    }

    private void initOpus() {
        // The decoder is built once, so sampleRate and channels are read only on first creation
        // and a later config keeps the existing instance.
        if (mOpusDecoder == null) {
            mOpusDecoder = new OpusTool();
            mOpusDecoder.initDecoder(sampleRate, channels);
        }
    }

    private void initSbc() {
        // Guard is cleared only by destrory, so the SBC setup runs once per lifetime of the
        // thread.
        if (isSbcInited) {
            return;
        }
        int result = SbcTool.initSbc(0,  1,  1,  3, 12);
        minimumSBCDecodeSize = SbcTool.getSbcDecodeSize();
        // A decode chunk is exactly three frames to match the three-pass loop in transferOpusData;
        // if SbcTool reports 60, each chunk is 180 bytes.
        default_decode_size = 3 * minimumSBCDecodeSize;
        isSbcInited = true;
        XWLog.e(TAG, "initSbc result: " + result + " ; default_decode_size: " + default_decode_size);
    }

    private HandlerThread handlerThread;
    private Handler handler;

    private void initDispatchHandler() {
        // One thread is created and reused across wake-ups until destrory drops it.
        if (handler == null) {
            handlerThread = new HandlerThread("recordthread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * opus解码
     */
    private short[] opusDecode(byte[] opusBytes){
        // Returns null when Opus was never initialised; the caller skips null results.
        if (mOpusDecoder == null) {
            return null;
        }
        // compressRatio/2 uses integer division, so a ratio below 2 yields an empty output array.
        short[] pcmBytes = new short[opusBytes.length * (compressRatio / 2)];
        mOpusDecoder.decodePcm(opusBytes, opusBytes.length, pcmBytes, pcmBytes.length);
        return pcmBytes;
    }

    /**
     * Byte count and window start for the throughput log; both are cleared by reset.
     */
    private volatile long mDataRecTime = 0;
    private volatile int mDataRecLen = 0;
    private final static int BITRATE_LOG_INTVAL = 1000;
    private long wakeupTime = 0;

    /**
     * 接收耳机发来的数据
     */
    public void putData(byte[] data) {
        // Null or empty input is ignored.
        if (data == null || data.length <= 0) {
            return;
        }

        // Little-endian order for multi-byte reads; the command sits at byte 0 and a sequence byte
        // at index 2, so a packet needs at least three bytes.
        final ByteBuffer dataBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int cmd = dataBuffer.get() & 0xff;
        int dataLength = data.length;
        int sequence = dataBuffer.get(2) & 0xff;

        XWLog.d(TAG, "receive data from earphone cmd is " + cmd + "; dataLength: " + dataLength + " ; sequence: " + sequence + " ; data: " + IpUtils.bytesToHex(data));
        switch (cmd) {
            case 101:
                XWLog.d(TAG, "earphone call wake up");
                // reset comes first so bytes left from an earlier recording are not decoded into
                // the new one, and it also clears the stop flag.
                reset();
                init();
                if (sppDataListener != null) {
                    sppDataListener.wakeUpNotify(recordType == RECORD_TYPE_LONG);
                }
                XWSdkManager.sendBroadcast2("action_def_msg_wakeup", null);
                // Per-session key used in the names of the dump files written during decoding.
                wakeupTime = System.currentTimeMillis();
                break;
            case 102:
                XWLog.d(TAG, "earphone stop record");
                break;
            case 255:
                XWLog.d(TAG, "earphone send record data and sdk receive");

                // Rate is bits per millisecond, that is kbit/s: 4000 bytes over 1000 ms gives
                // 32000 bits / 1000 = 32 kbps.
                if (data != null)
                    mDataRecLen += data.length;
                if (mDataRecTime == 0)
                    mDataRecTime = System.currentTimeMillis();
                else {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - mDataRecTime >= BITRATE_LOG_INTVAL) {
                        XWLog.e(TAG, "spp data rev " + (float )(mDataRecLen * 8.0 / (nowTime - mDataRecTime)) + " kbps!!");
                        mDataRecLen = 0;
                        mDataRecTime = nowTime;
                    }
                }

                // Audio is dropped once a stop request has fired or while no handler exists, as
                // before the first wake-up or config and after destrory.
                if (!isSendStopRequest && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Posting to the single-thread handler keeps packets in arrival
                                // order and moves decoding off the caller's thread; the buffer
                                // wraps the caller's array.
                                rawBlockingQueue.put(dataBuffer);
                                transferOpusData();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case 105:
                parseConfig(dataBuffer);
                break;
            case 106:
                XWLog.d(TAG, Arrays.toString(dataBuffer.array()));
                parseSig(dataBuffer);
                break;
            case 107:
                sendStopPlayer();
                break;
            case 108:
                XWLog.d(TAG, "earphone want stop");
                // In short-record mode this command is only logged.
                if (recordType == RECORD_TYPE_LONG) {
                    stopRequest();
                }
                break;
            case 103:
                parsePidAndMac(dataBuffer);
                break;
            case 109:
                parseKeyFunction(dataBuffer);
                break;
            default:
                // Every unlisted command is forwarded whole as an OTA broadcast.
                sendOTAData(data);
                break;
        }

    }

    /**
     * Runs only on the handler thread and serves both codecs: it empties the raw queue, moves each
     * packet's payload into the byte queue, then decodes as many full chunks as are available.
     */
    private void transferOpusData() {
       if (rawBlockingQueue.size() > 0) {
           do {
               try {
                   ByteBuffer buffer = rawBlockingQueue.poll(0, TimeUnit.MILLISECONDS);
                   if (buffer == null) {
                       break;
                   }
                   // Header layout: payload length in bytes 3 and 4, read by IpUtils.getShort,
                   // with the payload starting at byte 5; a non-positive length or one longer than
                   // the rest of the packet skips that packet.
                   byte[] sizeBytes = Arrays.copyOfRange(buffer.array(), 3, 5);
                   short opusDataLen = IpUtils.getShort(sizeBytes, true);
                   if (opusDataLen > 0 && opusDataLen <= buffer.capacity() - 5) {
                       byte[] tempBytes = new byte[opusDataLen];
                       buffer.position(5);
                       buffer.get(tempBytes, 0, opusDataLen);
                       for (int i = 0; i < tempBytes.length; i++) {
                           try {
                               byteBlockingQueue.put(tempBytes[i]);
                           } catch (InterruptedException e) {
                               e.printStackTrace();
                           }
                       }

                       // Decodes repeatedly while a whole chunk remains; with a 40-byte chunk and
                       // 100 queued bytes, two chunks are decoded and 20 bytes wait for the next
                       // packet.
                       if (byteBlockingQueue.size() >= default_decode_size) {
                           do {
                               List<Byte> drainList = new ArrayList<>();
                               byteBlockingQueue.drainTo(drainList, default_decode_size);
                               if (drainList.size() == default_decode_size) {
                                   byte[] decodeBytes = new byte[default_decode_size];
                                   for (int i = 0; i < default_decode_size; i++) {
                                       decodeBytes[i] = drainList.get(i);
                                   }
                                   if (encodeType == ENCODE_TYPE_OPUS) {
                                       // The encoded chunk and its PCM are appended to files named
                                       // with the wake-up time, so each session writes its own
                                       // pair.
                                       FileUtils.write(FileUtils.getCommonRootDir(XWSdkManager.appContext), "jbl_spp_sound_" + wakeupTime + ".opus", decodeBytes, true);
                                       short[] pcmBytes = opusDecode(decodeBytes);
                                       if (pcmBytes != null && pcmBytes.length > 0) {
                                           byte[] pBytes = new byte[pcmBytes.length * 2];
                                           // Each 16-bit sample becomes two little-endian bytes,
                                           // the layout passed to the listener.
                                           ByteBuffer.wrap(pBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmBytes);

                                           FileUtils.write(FileUtils.getCommonRootDir(XWSdkManager.appContext), "jbl_spp_sound_" + wakeupTime + ".pcm", pBytes, true);

                                           if (sppDataListener != null) {
                                               sppDataListener.recordDataNotify(pBytes);
                                           }
                                       }
                                   } else if (encodeType == ENCODE_TYPE_SBC) {
                                       FileUtils.write(FileUtils.getCommonRootDir(XWSdkManager.appContext), "spp_sound_sony.sbc", decodeBytes, true);
                                       // Output is sized at eight times the chunk, and each of the
                                       // three frames decodes into a 1024-byte scratch buffer
                                       // first.
                                       byte[] pBytes = new byte[default_decode_size * 8];
                                       for (int i = 0; i < 3; i++) {
                                           byte[] pcmBytes = new byte[1024];
                                           byte[] decodeArr = new byte[minimumSBCDecodeSize];
                                           System.arraycopy(decodeBytes, i * minimumSBCDecodeSize, decodeArr, 0, minimumSBCDecodeSize);
                                           int result = SbcTool.decodeSbc(decodeArr, pcmBytes);
                                           // Each frame's PCM is placed at offset i times the
                                           // length that this frame's decode call returned.
                                           System.arraycopy(pcmBytes, 0, pBytes, i * result, result);
                                       }
                                       FileUtils.write(FileUtils.getCommonRootDir(XWSdkManager.appContext), "spp_sound_sony.pcm", pBytes, true);
                                       if (sppDataListener != null) {
                                           sppDataListener.recordDataNotify(pBytes);
                                       }
                                   }
                               }
                           } while (byteBlockingQueue.size() >= default_decode_size);
                       }
                   }
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
           } while (rawBlockingQueue.size() > 0);
       }
    }

    public int getDataTransType() {
        return dataTransType;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getSupportKeyPress() {
        return supportKeyPress;
    }

    public int getKeyFunction() {
        return keyFunction;
    }

    /**
     * Config layout: byte 6 transfer type, 7 codec, 8 compression ratio, 9 sample-rate code where
     * 1 means 16000 and 2 means 44000, with any other code keeping the previous rate.
     */
    private void parseConfig(ByteBuffer buffer) {
        byte[] bytes = buffer.array();
        dataTransType = buffer.get(6);
        encodeType = buffer.get(7);
        compressRatio = buffer.get(8);
        byte byteSampleRate = buffer.get(9);
        if (byteSampleRate == 0x01) {
            sampleRate = 16000;
        } else if (byteSampleRate == 0x02) {
            sampleRate = 44000;
        }
        // Any exception from a short packet ends parsing here and keeps earlier values for the
        // remaining fields; init and onGetConfig still run afterwards.
        try {
            recordType = buffer.get(12);
            byte[] versionBytes = new byte[4];
            System.arraycopy(bytes, 13, versionBytes, 0, versionBytes.length);
            // The four version bytes are joined as unsigned decimals with no separator, so 1, 2,
            // 10, 0 becomes "12100".
            deviceVersion = String.valueOf(versionBytes[0] & 0xFF)
                    + String.valueOf(versionBytes[1] & 0xFF)
                    + String.valueOf(versionBytes[2] & 0xFF)
                    + String.valueOf(versionBytes[3] & 0xFF);

            // The model name length is at byte 17 and the name starts at byte 18; the key-support
            // flag follows at 18+length and the key function at 19+length, so length 5 puts them
            // at 23 and 24.
            int bufLength = buffer.get(17);
            byte[] deviceModelBytes = new byte[bufLength];
            System.arraycopy(bytes, 18, deviceModelBytes, 0, deviceModelBytes.length);
            // Decoded with the platform default charset.
            deviceModel = new String(deviceModelBytes);

            supportKeyPress = buffer.get(18 + bufLength);
            if (supportKeyPress == 1) {
                keyFunction = buffer.get(19+bufLength);
            }

        } catch (Exception e) {
        }
        XWLog.d(TAG, "parseConfig: dataTransType = " + dataTransType
                + "encodeType = " + encodeType
                + " ; compressRatio = " + compressRatio
                + " ; recordType = " + recordType
                + " ; deviceVersion = " + deviceVersion
                + " ; deviceModel: " + deviceModel
                + " ; supportKeyPress: " + supportKeyPress
                + " ; keyFunction: " + keyFunction
                + " ; bytes: " + Arrays.toString(bytes));

        // Re-initialising here applies the codec just read and can start the dispatch thread
        // before any wake-up.
        init();
        if (sppDataListener != null) {
            sppDataListener.onGetConfig();
        }
    }

    /**
     * 解析签名
     */
    private void parseSig(ByteBuffer buffer) {
        // Writes into the static EarPhoneCtrEngine.sigInfoFromEarDev, shared with other code,
        // rather than calling the listener; each failure path sets ERR_NET_FAIL and an empty
        // signature.
        byte[] byteMsg = buffer.array();
        if (byteMsg.length < 6) {
            XWLog.e(TAG, "veri parseSig sig from ear is error!!!");
            EarPhoneCtrEngine.sigInfoFromEarDev.code = BlueVerifyHelper.CgiRspCode.ERR_NET_FAIL;
            EarPhoneCtrEngine.sigInfoFromEarDev.sig = "";
            return;
        }

        // The signature length is in bytes 4 and 5 and the signature starts at byte 6.
        byte[] sizeBytes = Arrays.copyOfRange(byteMsg, 4, 6);
        short sigLen = IpUtils.getShort(sizeBytes, true);
        // Rejects a negative length or one that would run past the end of the packet.
        if (sigLen < 0 || sigLen > byteMsg.length - 6) {
            XWLog.e(TAG, "veri parseSig sig from ear is error!!!");
            EarPhoneCtrEngine.sigInfoFromEarDev.code = BlueVerifyHelper.CgiRspCode.ERR_NET_FAIL;
            EarPhoneCtrEngine.sigInfoFromEarDev.sig = "";
            return;
        }
        byte[] sigBytes = new byte[sigLen];
        System.arraycopy(byteMsg, 6, sigBytes, 0, sigBytes.length);
        XWLog.e(TAG, "sigLen: " + sigLen + " ; " + Arrays.toString(sigBytes));
        EarPhoneCtrEngine.sigInfoFromEarDev.code = BlueVerifyHelper.CgiRspCode.SUC;
        // Stored as a hex string of the raw signature bytes.
        EarPhoneCtrEngine.sigInfoFromEarDev.sig = IpUtils.bytesToHex(sigBytes);
        XWLog.e(TAG, "veri parseSig sigFromEarphone :" + EarPhoneCtrEngine.sigInfoFromEarDev.sig);
    }

    /**
     * The four pid bytes at offsets 6 to 9 and the six MAC bytes at 10 to 15 are each reversed in
     * place before conversion, so MAC bytes 01 02 03 04 05 06 become 06 05 04 03 02 01 before hex
     * encoding.
     */
    private void parsePidAndMac(ByteBuffer buffer) {
        byte[] pidBytes = new byte[4];
        buffer.position(6);
        buffer.get(pidBytes, 0, pidBytes.length);
        for(int i=0;i<2;i++){
            byte temp = pidBytes[i];
            pidBytes[i] = pidBytes[3 - i];
            pidBytes[3 - i] = temp;
        }
        int pid = (int)CryptUtil.bytesToDecimal(pidBytes);

        byte[] macBytes = new byte[6];
        buffer.position(10);
        buffer.get(macBytes, 0, macBytes.length);
        for (int i=0; i<3; i++) {
            byte temp = macBytes[i];
            macBytes[i] = macBytes[5-i];
            macBytes[5-i] = temp;
        }
        String mac = CryptUtil.bytesToHex(macBytes);

        if (sppDataListener != null) {
            sppDataListener.onGetPidAndMac(pid, mac);
        }

        XWLog.d(TAG, "parsePidAndMac pid = " + pid + " ; mac = " + mac);
    }

    private void sendStopPlayer() {
        XWSdkManager.sendBroadcast2("action_def_msg_stop_player", null);
        if (sppDataListener != null) {
            sppDataListener.onReceiveStopPlayer();
        }
    }

    /**
     * The listener is told at once, but the flag and broadcast come 500 ms later on the handler
     * thread, so record packets arriving in that window are still decoded; with no handler, only
     * the listener call happens.
     */
    private void stopRequest() {
        XWLog.e(TAG, "stopRequest begin " + System.currentTimeMillis());
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    XWLog.e(TAG, "stopRequest end " + System.currentTimeMillis());
                    isSendStopRequest = true;
                    XWSdkManager.sendBroadcast2("action_def_msg_stop_request", null);
                }
            }, 500);
        }
        if (sppDataListener!= null) {
            sppDataListener.onReceiveStopRequest();
        }
    }

    private void parseKeyFunction(ByteBuffer buffer) {
        // The result is the signed byte at index 3.
        byte result = buffer.get(3);
        XWLog.d(TAG, "parseKeyFunction result = " + result);
        if (sppDataListener != null) {
            sppDataListener.onSetKeyFunction((int)result);
        }
    }

    private void sendOTAData(byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("extra_key_ota_data", data);
        XWSdkManager.sendBroadcast2("action_def_msg_ota_data", bundle);
    }


    /**
     * Clears only queues, throughput counters and the stop flag, keeping the decoder, the thread
     * and the parsed config.
     */
    public void reset() {
        rawBlockingQueue.clear();
        byteBlockingQueue.clear();
        mDataRecLen = 0;
        mDataRecTime = 0;
        isSendStopRequest = false;
    }

    /**
     * Quitting the thread discards its pending posts, and dropping the handler makes putData
     * ignore audio until init runs again; isSbcInited is cleared so the next SBC init reruns,
     * while the Opus decoder instance is kept.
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
        isSbcInited = false;
    }


}
