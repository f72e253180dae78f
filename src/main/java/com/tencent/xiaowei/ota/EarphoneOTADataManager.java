/*
 * Builds the byte frames that drive an earphone firmware update and decodes the earphone's
 * replies, handing them to an EarphoneOTAListener. Each outgoing frame is assembled by
 * multiBytesMerge from a command byte, a version byte, a one-byte sequence from SequenceUtil, two
 * length bytes and the content, and is returned to the caller rather than sent here. Replies
 * arrive as a broadcast whose byte array goes to receiveDeviceData, which switches on the first
 * byte and calls one parse method per command. init must run first, and registerReceiver plus a
 * listener are needed before any reply reaches a callback.
 */
package com.tencent.xiaowei.ota;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.CryptUtil;
import com.tencent.iot.earphone.utils.IpUtils;
import com.tencent.iot.earphone.utils.MD5Utils;
import com.tencent.iot.earphone.utils.SequenceUtil;
import com.tencent.iot.log.XWLog;
import com.tencent.xiaowei.util.Crc32Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Keeps one update's firmware parameters between init and the frame builders, and the values the
 * earphone reports in its start reply.
 */
public class EarphoneOTADataManager {
    private static final String TAG = "OTADataManager";

    /**
     * This field is public and is also set by setEarphoneOTAListener. Every parser checks it for
     * null, so replies that arrive with no listener are only logged.
     */
    public EarphoneOTAListener earphoneOTAListener;
    /**
     * Filled from byte 12 of the start reply. Java bytes are signed, so a raw value above 127
     * reads as negative.
     */
    private int firmwareBatteryLevel;
    private String firmwareMac;
    private int firmwareOldVersion;
    private String firmwareVersion;
    /**
     * MD5 of the MAC joined with the version string, computed in init and sent as text in the
     * start and breakpoint frames.
     */
    private String firmwareVersionMd5;
    /**
     * MTU reported by the earphone in the start reply; it stays zero until that reply is parsed.
     */
    private int mtu;
    private int firmwareSize = 0;
    private long firmwareCrc = 0;
    /**
     * Running count of frame bytes built by transferDataToEarphone, header bytes included; init
     * resets it to zero.
     */
    private int transferTotalData = 0;

    //接收到耳机数据
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("action_def_msg_ota_data".equalsIgnoreCase(action)) { //接收到OTA相关的回包
                byte[] data = intent.getByteArrayExtra("extra_key_ota_data");
                receiveDeviceData(data);
            }
        }
    };

    public void setEarphoneOTAListener(EarphoneOTAListener earphoneOTAListener) {
        this.earphoneOTAListener = earphoneOTAListener;
    }

    /**
     * On API 33 and above the receiver is registered as not exported; below that, senders must
     * hold the app's inner broadcast permission. Any exception is caught and dropped, so the
     * caller learns nothing of a failed registration.
     */
    public void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_def_msg_ota_data");
            if (Build.VERSION.SDK_INT >= 33) {
                CommonApplication.application.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                CommonApplication.application.registerReceiver(broadcastReceiver, filter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The catch lets a second call, or a call made without registerReceiver, pass without effect.
     */
    public void unregisterReceiver() {
        try {
            CommonApplication.application.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Must run before otaStart and getEarphoneBreadPointer, which call getBytes on the version and
     * its MD5 and would throw while those are still null. Calling it again resets the transfer
     * count for a new update.
     */
    public void init(int firmwareSize, long firmwareCrc, String firmwareVersion, String firmwareMac) {
        this.firmwareSize = firmwareSize;
        this.firmwareCrc = firmwareCrc;
        this.firmwareVersion = firmwareVersion;
        this.firmwareMac = firmwareMac;
        firmwareVersionMd5 = MD5Utils.getMD5(firmwareMac + firmwareVersion);
        transferTotalData = 0;

        XWLog.d(TAG, "init firmwareSize:" + firmwareSize +" ; firmwareCrc: " + firmwareCrc + " ; firmwareVersion: " + firmwareVersion + " ; firmwareMac: " + firmwareMac + " ; firmwareVersionMd5: " + firmwareVersionMd5);
    }

    /**
     * OTA开始
     */
    public byte[] otaStart() {
        byte otaHead = (byte) 0xFE;
        byte otaVersion = 0x01;
        // Only the low eight bits of the generated sequence fit in the header; every builder
        // truncates the same way.
        byte sequence = (byte) (SequenceUtil.sequenceGenerate());

        //size
        byte[] firmwareSizeBytes = IpUtils.intToBytes(firmwareSize);

        //crc
        byte[] firmwareCrcAllBytes = IpUtils.longToBytes(firmwareCrc);
        // extract4Bytes keeps the first four bytes of whatever array longToBytes returns, so which
        // half of the long is sent depends on the byte order IpUtils uses.
        byte[] firmwareCrcBytes = extract4Bytes(firmwareCrcAllBytes);

        //固件版本号
        byte[] firmwareVersionBytes = firmwareVersion.getBytes();

        //固件版本号md5值
        byte[] firmwareVersionMD5Bytes = firmwareVersionMd5.getBytes();

        // The version and MD5 text are encoded with the platform default charset, so their lengths
        // here are byte counts, not character counts.
        int contentLength =  firmwareSizeBytes.length  +  firmwareCrcBytes.length  +  firmwareVersionBytes.length   + firmwareVersionMD5Bytes.length;

        // The length is cast to short, so only its low 16 bits reach the two length bytes.
        byte[] contentLengthBytes = IpUtils.getBytes((short)contentLength,false);

        // The header is command, version, sequence and the two length bytes, five bytes before the
        // content; the other builders use the same layout.
        byte[] otaStartData = multiBytesMerge(new byte[]{otaHead},new byte[]{otaVersion},new byte[]{sequence},contentLengthBytes, firmwareSizeBytes,firmwareCrcBytes,firmwareVersionBytes,firmwareVersionMD5Bytes);

        XWLog.d(TAG, "otaStart contentLength: " + contentLength);
        return otaStartData;
    }

    /**
     * OTA配置
     */
    public byte[] setOtaConfig(boolean randomEnable, String randomSeed, boolean verison_enable,String oldVersion,
                               boolean OADPhyEnable,String OADPhy, boolean isOTAVersionInject,String OTAVersionInject) {
        // The configuration content is always four zero bytes followed by four bytes of their
        // CRC32. That makes contentLength 4 + 4 = 8 and the whole frame 13 bytes.
        byte otaHead = (byte) 0xFD;
        byte otaVersion = 0x01;
        byte sequence = (byte) (SequenceUtil.sequenceGenerate());

        //配置值
        byte[] configBytes = new byte[]{0,0,0,0};


        //crc
        byte[] crcAllBytes = IpUtils.longToBytes(Crc32Util.getCrc32(configBytes));
        byte[] crcBytes = extract4Bytes(crcAllBytes);

        int contentLength =  configBytes.length +  crcBytes.length;

        byte[] contentLengthBytes = IpUtils.getBytes((short)contentLength,false);

        byte[] otaControlData = multiBytesMerge(new byte[]{otaHead},new byte[]{otaVersion},new byte[]{sequence},contentLengthBytes, configBytes,crcBytes);

        XWLog.d(TAG, "setOtaConfig contentLength: " + contentLength);
        return otaControlData;
    }

    /**
     * 获取耳机断点续传信息
     */
    public byte[] getEarphoneBreadPointer() {
        // The content is only the MD5 string from init, so the frame length depends solely on that
        // string.
        byte otaHead = (byte) 0xFC;
        byte otaVersion = 0x01;
        byte sequence = (byte) (SequenceUtil.sequenceGenerate());

        //固件版本号md5值
        byte[] firmwareVersionMD5Bytes = firmwareVersionMd5.getBytes();

        int contentLength = firmwareVersionMD5Bytes.length;
        byte[] contentLengthBytes = IpUtils.getBytes((short)contentLength,false);

        byte[] otaBreadPointerData = multiBytesMerge(new byte[]{otaHead},new byte[]{otaVersion},new byte[]{sequence},contentLengthBytes,firmwareVersionMD5Bytes);
        XWLog.d(TAG, "getEarphoneBreadPointer contentLength: " + contentLength);
        return otaBreadPointerData;
    }


    /**
     * 将data数据传输到耳机
     * @return 数据包和序号
     */
    public Object[] transferDataToEarphone(byte[] data) {
        byte otaHead = (byte) 0xFB;
        byte otaVersion = 0x01;
        // The full int is returned to the caller. The frame carries only its low byte, and
        // parseTransferDataRsp reports the reply's sequence masked to 0..255, so the two values
        // match only while the generator stays below 256.
        int sequence = SequenceUtil.sequenceGenerate();

        int contentLength = data.length;
        byte[] contentLengthBytes = IpUtils.getBytes((short)contentLength,false);

        byte[] otaBreadPointerData = multiBytesMerge(new byte[]{otaHead},new byte[]{otaVersion},new byte[]{(byte)sequence},contentLengthBytes,data);

        // Counts the whole frame, header included, so a 200-byte chunk adds 205.
        transferTotalData += otaBreadPointerData.length;
        XWLog.d(TAG, "transferDataToEarphone cmd: " + EarPhoneCmdDef.OTA_CMD_TRANSFER_DATA + " ; seq: " + sequence + " ; data.length: " + otaBreadPointerData.length + " ; transferTotalData: " + transferTotalData);

        // Element 0 is the byte[] frame and element 1 an Integer sequence, and callers must cast
        // both.
        return new Object[]{otaBreadPointerData, sequence};
    }


    /**
     * 发送分包校验
     */
    public byte[] sendSegmentCheck(byte[] data) {
        // The CRC32 covers exactly the bytes passed in. The frame carries four of its bytes and no
        // data, so content length is 4 and the frame is 9 bytes.
        long crc = Crc32Util.getCrc32(data);
        byte[] crcAllBytes = IpUtils.longToBytes(crc);
        byte[] crcBytes = extract4Bytes(crcAllBytes);

        byte otaHead = (byte) 0xFA;
        byte otaVersion = 0x01;
        byte sequence = (byte) (SequenceUtil.sequenceGenerate());

        int contentLength = crcBytes.length;

        byte[] contentLengthBytes = IpUtils.getBytes((short)contentLength,false);
        byte[] otaSegmentData = multiBytesMerge(new byte[]{otaHead},new byte[]{otaVersion},new byte[]{sequence},contentLengthBytes,crcBytes);

        XWLog.d(TAG, "sendSegmentCheck contentLength: " + contentLength);
        return otaSegmentData;
    }

    /**
     * 发送固件校验
     */
    public byte[] sendFirmwareCheck(byte[] totalData) {
        // Same nine-byte frame shape as sendSegmentCheck, but here the CRC32 is computed over the
        // whole array given.
        long crc = Crc32Util.getCrc32(totalData);
        byte[] crcAllBytes = IpUtils.longToBytes(crc);
        byte[] crcBytes = extract4Bytes(crcAllBytes);

        byte otaHead = (byte) 0xF9;
        byte otaVersion = 0x01;
        byte sequence = (byte) (SequenceUtil.sequenceGenerate());

        int contentLength = crcBytes.length;
        byte[] contentLengthBytes = IpUtils.getBytes((short)contentLength,false);

        byte[] otaFirmwareCheckData = multiBytesMerge(new byte[]{otaHead},new byte[]{otaVersion},new byte[]{sequence},contentLengthBytes,crcBytes);

        XWLog.d(TAG, "sendFirmwareCheck contentLength: " + contentLength + " ; crc32: " + crc);

        return otaFirmwareCheckData;
    }

    /**
     * 响应OTA结果
     */
    public byte[] responseOtaResult() {
        // Answers the earphone's result report with version byte 0x02, unlike the 0x01 of the
        // other frames. The three bytes after the sequence are a 0x00 result and two zeros, six
        // bytes in all.
        byte otaHead = (byte) 0xF8;
        byte otaVersion = 0x02;
        byte sequence = (byte) (SequenceUtil.sequenceGenerate());

        byte otaResult = 0x00;
        byte[] contentLengthBytes = new byte[]{otaResult,0,0};
        byte[] otaStartData = multiBytesMerge(new byte[]{otaHead},new byte[]{otaVersion},new byte[]{sequence},contentLengthBytes);

        return otaStartData;
    }

    /**
     * 取消OTA
     */
    public byte[] sendCancelOta() {
        // Cancel carries no content, so the two length bytes are zero and the frame is five bytes.
        byte otaHead = (byte) 0xF7;
        byte otaVersion = 0x01;
        byte sequence = (byte) (SequenceUtil.sequenceGenerate());

        //内容长度为0
        byte[] contentLengthBytes = new byte[]{0,0};

        byte[] otaStartData = multiBytesMerge(new byte[]{otaHead},new byte[]{otaVersion},new byte[]{sequence},contentLengthBytes);

        return otaStartData;
    }



    /**
     * 接收到耳机数据
     */
    public void receiveDeviceData(byte[] data) {
        // Null or empty arrays are dropped before the first byte is read.
        if (data == null || data.length <= 0) {
            return;
        }
        // Little-endian order governs the parsers' multi-byte reads: the MTU short and the
        // breakpoint offset int.
        ByteBuffer dataBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        byte type = dataBuffer.get();
        // Masking turns the signed byte into 0..255 so it can match the int constants. For
        // example, byte 0xFE reads as -2, masks to 254 and selects OTA_CMD_START.
        int cmd = type & 0xFF;
        int dataLength = data.length;
        XWLog.d(TAG, "receive data cmd: " + cmd + "; dataLength: " + dataLength + " ; dataBuffer: " + Arrays.toString(dataBuffer.array()));
        switch (cmd) {
            case EarPhoneCmdDef.OTA_CMD_START: //ota开始
                parseOtaStartRsp(dataBuffer);
                break;
            case EarPhoneCmdDef.OTA_CMD_CONFIG: //ota配置
                parseConfigRsp(dataBuffer);
                break;
            case EarPhoneCmdDef.OTA_CMD_GET_BREAK_POINTER: //获取断点
                parseBreakPonterRsp(dataBuffer);
                break;
            case EarPhoneCmdDef.OTA_CMD_TRANSFER_DATA: //传输数据
                parseTransferDataRsp(dataBuffer);
                break;
            case EarPhoneCmdDef.OTA_CMD_SEGMENT_CHECK: //分包校验
                parseSegmentCheckRsp(dataBuffer);
                break;
            case EarPhoneCmdDef.OTA_CMD_CRC_CHECK: //固件校验
                parseFirmwareCheckRsp(dataBuffer);
                break;
            case EarPhoneCmdDef.OTA_CMD_RESULT: //OTA结果
                parseOTAResultRsp(dataBuffer);
                break;
            case EarPhoneCmdDef.OTA_CMD_CANCEL_OTA: //取消OTA
                parseOTACancelRsp(dataBuffer);
                break;
            default:
                // Logs the signed byte, so an unknown code 0x80 shows as -128.
                XWLog.e(TAG, "receiveDeviceData unknown cmd: " + type);
                break;
        }
    }

    /**
     * Needs 13 bytes: the result at index 3, the MTU as a little-endian short at 6-7, the previous
     * version from bytes 8-11 and the battery level at 12. Bytes 0xF4 0x00 at 6-7 give an MTU of
     * 244.
     */
    private void parseOtaStartRsp(ByteBuffer dataBuffer) {
        if (!hasLength(dataBuffer, 13, "parseOtaStartRsp")) {
            return;
        }
        dataBuffer.position(0);
        byte result = dataBuffer.get(3);
        // getShort is signed, so an MTU above 32767 would come out negative.
        int mtuSize = dataBuffer.getShort(6);
        mtu = mtuSize;

        byte[] bytes = new byte[4];
        // The bulk get is relative, so the position is set to 8 to copy bytes 8-11.
        dataBuffer.position(8);
        dataBuffer.get(bytes, 0, 4);
        firmwareOldVersion = (int) (CryptUtil.bytesToDecimal(bytes));

        firmwareBatteryLevel = dataBuffer.get(12);
        int resultCode = result & 0xFF;
        XWLog.d(TAG, "parseOtaStartRsp resultCode: " + resultCode + " ; mtu: " + mtu + " ; firmwareOldVersion: " + firmwareOldVersion + " ; firmwareBatteryLevel: " + firmwareBatteryLevel);

        if (earphoneOTAListener != null) {
            earphoneOTAListener.onOtaStartRsp(resultCode, mtu, firmwareBatteryLevel);
        }
    }

    /**
     * Each four-byte reply handled like this carries its result code at index 3, masked to 0..255
     * before the callback.
     */
    private void parseConfigRsp(ByteBuffer dataBuffer) {
        if (!hasLength(dataBuffer, 4, "parseConfigRsp")) {
            return;
        }
        dataBuffer.position(0);
        byte result = dataBuffer.get(3);
        int resultCode = result & 0xFF;
        XWLog.d(TAG, "parseConfigRsp resultCode: " + resultCode);
        if (earphoneOTAListener != null) {
            earphoneOTAListener.onOtaConfigRsp(resultCode);
        }
    }


    /**
     * The flag at index 6 decides the length. A flag of 0x01 needs 11 bytes and reads the resume
     * offset as a little-endian int at 7-10, so 00 10 00 00 gives 4096. Any other flag leaves the
     * offset at 0 and needs only 7 bytes.
     */
    private void parseBreakPonterRsp(ByteBuffer dataBuffer) {
        if (!hasLength(dataBuffer, 7, "parseBreakPonterRsp")) {
            return;
        }
        dataBuffer.position(0);
        byte result = dataBuffer.get(3);
        byte breakPointer = dataBuffer.get(6);
        int offset = 0;
        if (breakPointer == 0x01) {
            // A 0x01 flag without the four offset bytes drops the whole reply, so no callback
            // fires.
            if (!hasLength(dataBuffer, 11, "parseBreakPonterRsp")) {
                return;
            }
            offset = dataBuffer.getInt(7);
        }

        int resultCode = result & 0xFF;
        XWLog.d(TAG, "parseBreakPonterRsp resultCode: " + resultCode + " ; breakPointerFlag: " + breakPointer + " ; breakPointerOffset: " + offset);

        if (earphoneOTAListener != null) {
            earphoneOTAListener.onGetBreakRsp(resultCode, breakPointer, offset);
        }
    }

    /**
     * Unlike the other parsers, this one also reads the sequence at index 2, masked to 0..255, and
     * passes it first to the callback.
     */
    private void parseTransferDataRsp(ByteBuffer dataBuffer) {
        if (!hasLength(dataBuffer, 4, "parseTransferDataRsp")) {
            return;
        }
        dataBuffer.position(0);
        byte result = dataBuffer.get(3);
        byte sequence = dataBuffer.get(2);

        int resultCode = result & 0xFF;
        int seq = sequence & 0xFF;
        XWLog.d(TAG, "parseTransferDataRsp resultCode: " + resultCode + " ; seq: " + seq);

        if (earphoneOTAListener != null) {
            earphoneOTAListener.onTransferDataRsp(seq,resultCode);
        }
    }

    private void parseSegmentCheckRsp(ByteBuffer dataBuffer) {
        if (!hasLength(dataBuffer, 4, "parseSegmentCheckRsp")) {
            return;
        }
        dataBuffer.position(0);
        byte result = dataBuffer.get(3);
        int resultCode = result & 0xFF;
        XWLog.d(TAG, "parseSegmentCheckRsp resultCode: " + resultCode);

        if (earphoneOTAListener != null) {
            earphoneOTAListener.onSegmentCheckRsp(resultCode);
        }
    }

    private void parseFirmwareCheckRsp(ByteBuffer dataBuffer) {
        if (!hasLength(dataBuffer, 4, "parseFirmwareCheckRsp")) {
            return;
        }
        dataBuffer.position(0);
        byte result = dataBuffer.get(3);
        int resultCode = result & 0xFF;
        XWLog.d(TAG, "parseFirmwareCheckRsp resultCode: " + resultCode);
        if (earphoneOTAListener != null) {
            earphoneOTAListener.onFirmwareCheckRsp(resultCode);
        }
    }

    /**
     * The status sits at index 5 rather than 3, so six bytes are required, and no result code is
     * passed on.
     */
    private void parseOTAResultRsp(ByteBuffer dataBuffer) {
        if (!hasLength(dataBuffer, 6, "parseOTAResultRsp")) {
            return;
        }
        dataBuffer.position(0);
        byte ota_status = dataBuffer.get(5);
        int status = ota_status & 0xFF;
        XWLog.d(TAG, "parseOTAResultRsp status: " + status);
        if (earphoneOTAListener != null) {
            earphoneOTAListener.onOTAResultRsp(status);
        }
    }

    private void parseOTACancelRsp(ByteBuffer dataBuffer) {
        if (!hasLength(dataBuffer, 4, "parseOTACancelRsp")) {
            return;
        }
        dataBuffer.position(0);
        byte result = dataBuffer.get(3);
        int resultCode = result & 0xFF;

        XWLog.d(TAG, "parseOTACancelRsp resultCode: " + resultCode);
        if (earphoneOTAListener != null) {
            earphoneOTAListener.onOTACancelRsp(resultCode);
        }
    }

    /**
     * limit equals the received array length because the buffer is a fresh wrap. A reply that is
     * too short is logged with that length, and the caller returns without a callback.
     */
    private boolean hasLength(ByteBuffer dataBuffer, int length, String name) {
        if (dataBuffer.limit() < length) {
            XWLog.e(TAG, name + " data too short: " + dataBuffer.limit());
            return false;
        }
        return true;
    }

    /**
     * 多个byte数组合并
     */
    private byte[] multiBytesMerge(byte[]... params)
    {
        // Works in two passes: the first sums the lengths to size the output once, and the second
        // copies each array at the running offset j, keeping argument order.
        int totalSize = 0;
        for (int i = 0; i <params.length ; i++) {
            totalSize += (params[i]).length;
        }

        byte[] bt = new byte[totalSize];
        for (int i = 0,j=0; i <params.length ; i++) {
            byte[] param = params[i];
            System.arraycopy(param, 0, bt, j, param.length);
            j += param.length;
        }
        return bt;
    }

    /**
     * 取前4个字节
     */
    private byte[] extract4Bytes(byte[] data) {
        // Needs at least four input bytes; a shorter array makes System.arraycopy throw
        // IndexOutOfBoundsException.
        byte[] result = new byte[4];
        System.arraycopy(data, 0, result, 0, 4);
        return result;
    }

    /**
     * When replies come through the receiver, callbacks run on the main thread, since it is
     * registered without a Handler. Result codes, status and sequence arrive masked to 0..255,
     * while mtu, batteryLevel, flag and offset keep their signed reads.
     */
    public interface EarphoneOTAListener {
        /**
         * 设置OTA开始回包
         * @param mtu  耳机支持的MTU大小
         * @param batteryLevel 电量
         */
        void onOtaStartRsp(int resultCode, int mtu, int batteryLevel);

        /**
         * 配置OTA回包
         */
        void onOtaConfigRsp(int resultCode);

        /**
         * 获取断点回包
         * @param flag     0x01：表示断点续传
         * @param offset   数据接收的偏移量
         */
        void onGetBreakRsp(int resultCode, int flag, int offset);

        /**
         * 传输数据回包
         * @param sequence 序号
         */
        void onTransferDataRsp(int sequence, int resultCode);

        /**
         * 分包校验回包
         */
        void onSegmentCheckRsp(int resultCode);

        /**
         * 固件校验回包
         */
        void onFirmwareCheckRsp(int resultCode);

        /**
         * OTA结果回包
         */
        void onOTAResultRsp(int status);

        /**
         * OTA取消回包
         */
        void onOTACancelRsp(int resultCode);
    }
}
