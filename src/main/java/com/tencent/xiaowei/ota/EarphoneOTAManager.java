/*
 * Drives an earphone firmware upgrade over an SPP link as a chain of request and reply steps.
 * startOTA reads the image, splits it into 100 equal segments plus an optional remainder segment,
 * computes its CRC32 and sends a start frame. Each reply callback from EarphoneOTADataManager then
 * builds and writes the next frame: config, break-point query, data packages, segment check,
 * firmware check and result acknowledgement. Segment and package positions, the MTU and the CRC
 * flags live in fields shared by these callbacks, so the replies must come in that order. A
 * failure reply clears the static isOtaRunning flag, unregisters the receiver and reports through
 * OtaResultListener.
 */
package com.tencent.xiaowei.ota;

import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.EarPhoneCtrEngine;
import com.tencent.iot.earphone.spp.SppConnectManager;
import com.tencent.iot.earphone.utils.FileUtils;
import com.tencent.iot.log.XWLog;
import com.tencent.xiaowei.util.Crc32Util;

/**
 * Registers itself as the listener of an EarphoneOTADataManager, which builds the outgoing frames
 * and hands parsed replies to the on...Rsp methods below.
 */
public class EarphoneOTAManager implements EarphoneOTADataManager.EarphoneOTAListener {

    private static final String TAG = "EarphoneOTAManager";


    private static final int MAX_SEGMENT_NUM = 101;//最大段数(固件大小不能被100整除时多出一个余数段)

    /**
     * Static, so it is shared by every instance: startOTA on any manager returns early while a
     * session runs. Writes made in reply callbacks check it, so replies arriving after a cancel or
     * failure send nothing.
     */
    public static boolean isOtaRunning = false;

    private int targetVersion;
    private EarPhoneCtrEngine.EarPhoneInfoInBle earPhoneInfoInBle;

    private boolean needBreakPoint = false;
    /**
     * Image offset the earphone reported as already received; it is only set when the break-point
     * flag is 1.
     */
    private int breakOffset = 0;

    private int firmwareSize = 0;
    private int segmentCount = 0;
    private int singleSegmentSize = 0;
    private int lastSegmentSize = 0;
    /**
     * Zero-based segment position; a segment starts at currentSegmentIndex * singleSegmentSize in
     * the image.
     */
    private int currentSegmentIndex = 0;
    /**
     * Set when the current segment is the last one, so its passed segment check is followed by a
     * whole-image check instead of the next segment.
     */
    private boolean needFirmwareCrc = false;

    /**
     * Recomputed for every package build from the MTU, minus 50 reserved bytes.
     */
    private int singlePackageSize = 0;
    private int packageCount = 0;
    private int currentPackageIndex = 0;
    private int lastPackageSize = 0;
    /**
     * Set while the package in flight is the last of its segment; the next successful data reply
     * then sends a segment check instead of another package.
     */
    private boolean needSegmentCrc = false;

    private long firmwareCrc = 0;


    /**
     * Taken from the start reply and must be set before any package is built, since package size
     * derives from it.
     */
    private int earphoneMtu = 0;
    private boolean isOtaSuccess = false;


    private String firmwarePath;
    private byte[] firmwareContentBytes;
    /**
     * Kept after sending so the segment check is computed over the same bytes that were
     * transferred.
     */
    private byte[] currentSegmentBytes;

    private SppConnectManager sppConnectManager;
    private EarphoneOTADataManager earphoneOTADataManager;

    /**
     * Sequence number of the last data frame sent; replies carrying another number are ignored. It
     * is -1 until the first package goes out.
     */
    private int sendSeq = -1;

    private OtaResultListener otaResultListener;

    public void setOtaResultListener(OtaResultListener otaResultListener) {
        this.otaResultListener = otaResultListener;
    }

    /**
     * 初始化
     * @param sppConnectManager sppConnectManager
     * @param targetVersion 目标版本号
     */
    public void init(SppConnectManager sppConnectManager, int targetVersion) {
        this.sppConnectManager = sppConnectManager;
        XWLog.d(TAG, "EarphoneOTAManager init sppConnectManager: " + sppConnectManager.toString());
        this.targetVersion = targetVersion;
        // The earphone info captured here is what startOTA checks, so init must be called before
        // startOTA.
        this.earPhoneInfoInBle = EarPhoneCtrEngine.getInstance(CommonApplication.application).getEarPhoneInfo();
    }

    /**
     * 取消ota
     */
    public void cancelOTA() {
        XWLog.d(TAG, "cancelOTA");
        // Nothing is sent when no OTA is running (never started, finished or failed). No cancel
        // frame is sent once the earphone has reported success. After a cancel frame the receiver
        // stays registered until onOTACancelRsp confirms it.
        if (!isOtaRunning) {
            return;
        }
        boolean cancelSent = false;
        if (!isOtaSuccess) {
            byte[] cancelOtaBytes = earphoneOTADataManager.sendCancelOta();
            cancelSent = sppConnectManager.write(cancelOtaBytes);
        }

        isOtaSuccess = false;
        isOtaRunning = false;
        if (!cancelSent) {
            earphoneOTADataManager.unregisterReceiver();
        }
    }

    /**
     * 开始ota
     * @param firmwarePath 固件路径
     */
    public void startOTA(String firmwarePath) {
        XWLog.d(TAG, "startOTA firmwarePath: " + firmwarePath);

        if (isOtaRunning) {
            XWLog.d(TAG, "startOTA ota is already running");
            return;
        } else {
            // The flag is set before the file is read so a second call during setup is refused;
            // each early exit below clears it again.
            isOtaRunning = true;
            isOtaSuccess = false;
            needBreakPoint = false;
        }

        this.firmwarePath = firmwarePath;
        //设置监听
        if (earphoneOTADataManager == null) {
            // The data manager is created once and reused across sessions, while its receiver is
            // registered anew for each session and unregistered where the session ends.
            earphoneOTADataManager = new EarphoneOTADataManager();
        }
        earphoneOTADataManager.registerReceiver();
        earphoneOTADataManager.setEarphoneOTAListener(this);


        //读取固件
        try {
            // A read error is handled like an empty file: the session fails with code -1.
            firmwareContentBytes = FileUtils.readFile(firmwarePath);
        } catch (Exception exception) {
            firmwareContentBytes = null;
        }

        XWLog.d(TAG, "startOTA firmwareContentBytes: " + firmwareContentBytes);

        //若固件字节为空，直接回调通知ota失败
        if (firmwareContentBytes == null || firmwareContentBytes.length == 0) {
            isOtaRunning = false;
            earphoneOTADataManager.unregisterReceiver();
            if (otaResultListener != null) {
                otaResultListener.onEarphoneOtaFail(-1);
            }
        } else {
            //计算固件大小
            firmwareSize = firmwareContentBytes.length;

            //计算每个段的大小以及其他相关，按照100段计算，余数单独成段
            int lastSegmentPackageNum = firmwareSize % 100;
            // Example: 1005 bytes leaves remainder 5, giving 101 segments, 100 of 10 bytes and a
            // last one of 5; 1000 bytes gives 100 segments of 10 and no remainder segment.
            if (lastSegmentPackageNum == 0) {
                singleSegmentSize = firmwareSize / 100;
                lastSegmentSize = 0;
                segmentCount = 100;
            } else {
                segmentCount = MAX_SEGMENT_NUM;
                lastSegmentSize = lastSegmentPackageNum;
                singleSegmentSize = (firmwareSize - lastSegmentSize) / 100;
            }

            //计算crc32
            firmwareCrc = Crc32Util.getCrc32(firmwareContentBytes);

            XWLog.d(TAG, "startOTA firmwareSize: " + firmwareSize + " ; segmentMode: " + lastSegmentPackageNum + " ; singleSegmentSize: " + singleSegmentSize
                    + " ; lastSegmentSize: " + lastSegmentSize + " ; singleSegmentSize: " + singleSegmentSize + " ; firmwareCrc: " + firmwareCrc);

            if (earPhoneInfoInBle != null) {
                // The data manager needs the size, CRC, target version as a string and the
                // earphone BLE MAC before it can build the start frame.
                earphoneOTADataManager.init(firmwareSize, firmwareCrc, String.valueOf(targetVersion), earPhoneInfoInBle.btMacAddrInBle);
            } else {
                XWLog.e(TAG, "startOTA earphoneInfo is null, earphone disconnected?");
                isOtaRunning = false;
                earphoneOTADataManager.unregisterReceiver();
                if (otaResultListener != null) {
                    otaResultListener.onEarphoneOtaFail(-1);
                }
                return;
            }

            //开始新的ota
            byte[] bytes = earphoneOTADataManager.otaStart();

            // Only the start frame is sent here; segment transfer begins after onOtaStartRsp and
            // the following replies arrive.
            if (isOtaRunning) {
                sppConnectManager.write(bytes);
            }
        }
    }

    /**
     * 传输当前段
     */
    private void transferCurrentSegment(boolean fromBreakRsp) {
        //构建当前段的字节数组
        currentSegmentBytes = buildCurrentSegmentBytes();

        //构建当前包字节数组
        byte[] currentPackageBytes = buildCurrentPackageBytes(currentSegmentBytes, fromBreakRsp);

        //发送当前包
        Object[] data = earphoneOTADataManager.transferDataToEarphone(currentPackageBytes);
        // The data manager returns the framed bytes at index 0 and the sequence number it assigned
        // at index 1; the number is stored even when the write is skipped.
        sendSeq = (int) data[1];
        if (isOtaRunning) {
            sppConnectManager.write((byte[]) data[0]);
        }
    }

    /**
     * 构建当前段
     *
     * @return 当前段的字节数组
     */
    private byte[] buildCurrentSegmentBytes() {
        // The segment is copied out of the image again for every package sent; all segments except
        // an optional last remainder segment hold singleSegmentSize bytes.
        byte[] currentSegmentData;

        if (lastSegmentSize == 0) {
            if (currentSegmentIndex == (segmentCount - 1)) {
                needFirmwareCrc = true;
            } else {
                needFirmwareCrc = false;
            }
            currentSegmentData = new byte[singleSegmentSize];
            System.arraycopy(firmwareContentBytes, (currentSegmentIndex * singleSegmentSize), currentSegmentData, 0, singleSegmentSize);
        } else {
            if (currentSegmentIndex == (segmentCount - 1)) {
                needFirmwareCrc = true;
                currentSegmentData = new byte[lastSegmentSize];
                // The remainder segment starts right after the 100 full ones: with 1005 bytes,
                // index 100 copies bytes 1000 to 1004.
                System.arraycopy(firmwareContentBytes, (currentSegmentIndex * singleSegmentSize), currentSegmentData, 0, lastSegmentSize);
            } else {
                needFirmwareCrc = false;
                currentSegmentData = new byte[singleSegmentSize];
                System.arraycopy(firmwareContentBytes, (currentSegmentIndex * singleSegmentSize), currentSegmentData, 0, singleSegmentSize);
            }
        }

        XWLog.d(TAG, "buildCurrentSegmentBytes lastSegmentSize: " + lastSegmentSize
                + " ; currentSegmentIndex: " + currentSegmentIndex + " ; needFirmwareCrc: " + needFirmwareCrc);

        return currentSegmentData;
    }

    /**
     * 构建当前包
     *
     * @return 当前包
     */
    private byte[] buildCurrentPackageBytes(byte[] currentSegmentBytes, boolean fromBreakRsp) {
        int segmentSize = currentSegmentBytes.length;

        byte[] currentPackageData;

        //计算每个包的大小以及其他相关
        singlePackageSize = earphoneMtu - 50;//mtu预留50字节
        // Example: MTU 250 gives 200-byte packages; a 1000-byte segment yields 5 packages with
        // lastPackageSize 0, and a 1050-byte segment yields 6 with a 50-byte tail.
        lastPackageSize = segmentSize % singlePackageSize;
        if (lastPackageSize == 0) {
            packageCount = segmentSize / singlePackageSize;
        } else {
            packageCount = (segmentSize - lastPackageSize) / singlePackageSize + 1;
        }

        XWLog.d(TAG, "segmentSize: " + segmentSize + " ; singlePackageSize: " + singlePackageSize + " ; lastPackageSize: " + lastPackageSize
                + " ; packageCount: " + packageCount + " ; needBreakPoint: " + needBreakPoint);

        if (needBreakPoint && fromBreakRsp) {
            //当前有断点时，且是断点回复后的第一次发包，需要判断断点所在相对位置；非第一次发包不需要做判断
            int needTransferSegmentOffset = breakOffset - (currentSegmentIndex * singleSegmentSize);
            currentPackageIndex = needTransferSegmentOffset / singlePackageSize;
            if (currentPackageIndex == (packageCount - 1)) {
                //断点在某个段的最后一包
                if (lastPackageSize == 0) {
                    currentPackageData = new byte[singlePackageSize - needTransferSegmentOffset];
                    System.arraycopy(currentSegmentBytes, (currentPackageIndex * singlePackageSize), currentPackageData, 0, (singlePackageSize - needTransferSegmentOffset));
                } else {
                    currentPackageData = new byte[lastPackageSize - needTransferSegmentOffset];
                    System.arraycopy(currentSegmentBytes, (currentPackageIndex * singlePackageSize), currentPackageData, 0, (lastPackageSize - needTransferSegmentOffset));
                }
                needSegmentCrc = true;
            } else {
                //断点在某个段的某一包
                currentPackageData = new byte[(currentPackageIndex + 1) * singlePackageSize - needTransferSegmentOffset];
                System.arraycopy(currentSegmentBytes, (currentPackageIndex * singlePackageSize), currentPackageData, 0, (currentPackageIndex + 1) * singlePackageSize - needTransferSegmentOffset);
                needSegmentCrc = false;
            }
        } else {
            // Package n starts at n * singlePackageSize in the segment; the last package carries
            // the tail, or a full package when the segment divides evenly, and marks the segment
            // for a CRC check.
            if (currentPackageIndex == (packageCount - 1)) {
                //当前段的最后一包
                if (lastPackageSize == 0) {
                    currentPackageData = new byte[singlePackageSize];
                    System.arraycopy(currentSegmentBytes, (currentPackageIndex * singlePackageSize), currentPackageData, 0, singlePackageSize);
                } else {
                    currentPackageData = new byte[lastPackageSize];
                    System.arraycopy(currentSegmentBytes, (currentPackageIndex * singlePackageSize), currentPackageData, 0, lastPackageSize);
                }
                needSegmentCrc = true;
            } else {
                currentPackageData = new byte[singlePackageSize];
                System.arraycopy(currentSegmentBytes, (currentPackageIndex * singlePackageSize), currentPackageData, 0, singlePackageSize);
                needSegmentCrc = false;
            }
        }

        XWLog.d(TAG, "buildCurrentPackageBytes singlePackageSize: " + singlePackageSize + " ; lastPackageSize: " + lastPackageSize
                + " ; needSegmentCrc: " + needSegmentCrc + " ; currentPackageIndex: " + currentPackageIndex
                + " ; fromBreakRsp: " + fromBreakRsp + " ; packageCount: " + packageCount);

        return currentPackageData;
    }

    @Override
    public void onOtaStartRsp(int code, int mtu, int battery) {
        XWLog.d(TAG, "onOtaStartRsp resultCode: " + code + " ; mtu: " + mtu + " ; batteryLevel: " + battery);

        // A zero code still ends the session when battery is below 50 or the MTU is not positive;
        // in the MTU case failure is reported with code 0.
        if (code == 0) {
            if (battery < 50) {
                if (otaResultListener != null) {
                    otaResultListener.onEarphoneBatteryLow();
                }

                isOtaRunning = false;
                earphoneOTADataManager.unregisterReceiver();
            } else {
                if (mtu > 0) {
                    earphoneMtu = mtu;
                    // The config frame is sent with every option false and every string empty.
                    byte[] bytes = earphoneOTADataManager.setOtaConfig(false, "", false, "", false, "", false, "");

                    if (isOtaRunning) {
                        sppConnectManager.write(bytes);
                    }
                } else {
                    if (otaResultListener != null) {
                        otaResultListener.onEarphoneOtaFail(code);
                    }

                    isOtaRunning = false;
                    earphoneOTADataManager.unregisterReceiver();
                }
            }
        } else if (code == 0x1F) {
            // Code 0x1F is reported as low battery rather than as a generic failure, and ends the
            // session the same way.
            if (otaResultListener != null) {
                otaResultListener.onEarphoneBatteryLow();
            }

            isOtaRunning = false;
            earphoneOTADataManager.unregisterReceiver();
        } else {
            if (otaResultListener != null) {
                otaResultListener.onEarphoneOtaFail(code);
            }

            isOtaRunning = false;
            earphoneOTADataManager.unregisterReceiver();
        }
    }

    @Override
    public void onOtaConfigRsp(int resultCode) {
        XWLog.d(TAG, "onOtaConfigRsp resultCode: " + resultCode);

        if (resultCode == 0) {
            // Once config is accepted the earphone is asked for its break point, whose reply
            // decides whether transfer starts at zero or resumes.
            byte[] bytes = earphoneOTADataManager.getEarphoneBreadPointer();
            if (isOtaRunning) {
                sppConnectManager.write(bytes);
            }
        } else {
            if (otaResultListener != null) {
                otaResultListener.onEarphoneOtaFail(resultCode);
            }
            isOtaRunning = false;
            earphoneOTADataManager.unregisterReceiver();
        }
    }

    @Override
    public void onGetBreakRsp(int resultCode, int breakPointFlag, int breakOffset) {
        XWLog.d(TAG, "onGetBreakRsp resultCode: " + resultCode + " ; breakPointFlag: " + breakPointFlag
                + " ; offset: " + breakOffset + " ; firmwareSize: " + firmwareSize + " ; singleSegmentSize: " + singleSegmentSize);

        if (resultCode == 0) {
            if (breakPointFlag == 1) {
                needBreakPoint = true;
                this.breakOffset = breakOffset;

                int needTransferFirmwareOffset = breakOffset;
                // An offset equal to the image size means the earphone already holds every byte,
                // so only the whole-image check is sent.
                if (needTransferFirmwareOffset == firmwareSize) {
                    //当前固件已传输完整，直接发送固件校验
                    byte[] bytes = earphoneOTADataManager.sendFirmwareCheck(firmwareContentBytes);

                    if (isOtaRunning) {
                        sppConnectManager.write(bytes);
                    }

                } else {
                    // Both branches pick the segment containing the offset and restart it from
                    // package 0, so the bytes of that segment before the offset are sent again.
                    // Example: 10-byte segments and offset 35 give segment 3, resending from byte
                    // 30.
                    int offset = needTransferFirmwareOffset % singleSegmentSize;
                    if (offset == 0) {
                        //断点在某一个段的起始位置
                        currentSegmentIndex = needTransferFirmwareOffset / singleSegmentSize;
                        currentPackageIndex = 0;
                        transferCurrentSegment(false);
                    } else {
                        //断点在某一个段的中间位置
                        currentSegmentIndex = (needTransferFirmwareOffset - offset) / singleSegmentSize;
                        currentPackageIndex = 0;
                        transferCurrentSegment(false);
                    }
                }
            } else {
                //无断点直接发整个固件的第一包
                currentSegmentIndex = 0;
                currentPackageIndex = 0;
                transferCurrentSegment(false);
            }

            if (otaResultListener != null) {
                //计算当前进度
                float progress = (float) (breakOffset * 100) / firmwareSize;
                XWLog.d(TAG, "onGetBreakRsp progress: " + progress);
                otaResultListener.onEarphoneProgress(Math.round(progress));
            }
        } else {
            if (otaResultListener != null) {
                otaResultListener.onEarphoneOtaFail(resultCode);
            }
            isOtaRunning = false;
            earphoneOTADataManager.unregisterReceiver();
        }
    }

    @Override
    public void onTransferDataRsp(int seq, int resultCode) {
        XWLog.d(TAG, "onTransferDataRsp resultCode: " + resultCode + " ; needSegmentCrc: " + needSegmentCrc + " ; currentPackageIndex: " + currentPackageIndex
                + " ; packageCount: " + packageCount + " ; rspSeq: " + seq);

        // A reply whose sequence differs from the last sent frame is only logged and changes no
        // state.
        if (seq == sendSeq) {
            if (resultCode == 0) {
                if (needSegmentCrc) {
                    // After the last package of a segment is acknowledged, its CRC check is
                    // computed over the whole current segment and the flag is cleared.
                    byte[] bytes = earphoneOTADataManager.sendSegmentCheck(currentSegmentBytes);

                    if (isOtaRunning) {
                        sppConnectManager.write(bytes);
                    }
                    needSegmentCrc = false;
                } else {
                    // Advancing the index and rebuilding sends the next package of the same
                    // segment.
                    currentPackageIndex++;
                    transferCurrentSegment(false);
                }
            } else {
                if (otaResultListener != null) {
                    otaResultListener.onEarphoneOtaFail(resultCode);
                }
                isOtaRunning = false;
                earphoneOTADataManager.unregisterReceiver();
            }
        } else {
            XWLog.d(TAG, "onTransferDataRsp seq is wrong");
        }


    }

    @Override
    public void onSegmentCheckRsp(int resultCode) {
        XWLog.d(TAG, "onSegmentCheckRsp resultCode: " + resultCode + " ; needSegmentCrc: "+needSegmentCrc + " ; segmentCount: " + segmentCount + " ; currentSegmentIndex: " + currentSegmentIndex);

        if (resultCode == 0) {
            // The package index resets so the next segment starts at its first package.
            currentPackageIndex = 0;
            if (needFirmwareCrc) {
                byte[] bytes = earphoneOTADataManager.sendFirmwareCheck(firmwareContentBytes);

                if (isOtaRunning) {
                    sppConnectManager.write(bytes);
                }
            } else {
                currentSegmentIndex++;
                transferCurrentSegment(false);
            }

            //计算当前进度
            if (currentSegmentIndex != (segmentCount - 1)) {
                if (otaResultListener != null) {
                    float progress = (float) currentSegmentIndex * singleSegmentSize / firmwareSize * 100.0F;
                    otaResultListener.onEarphoneProgress(Math.round(progress));
                }
            }
        } else {
            if (otaResultListener != null) {
                otaResultListener.onEarphoneOtaFail(resultCode);
            }

            isOtaRunning = false;
            earphoneOTADataManager.unregisterReceiver();
        }
    }

    @Override
    public void onFirmwareCheckRsp(int resultCode) {
        // A zero code changes no state and sends nothing, leaving the session running and the
        // receiver registered for later replies.
        if (resultCode != 0) {
            if (otaResultListener != null) {
                otaResultListener.onEarphoneOtaFail(resultCode);
            }

            isOtaRunning = false;
            earphoneOTADataManager.unregisterReceiver();
        }

        XWLog.d(TAG, "onSegmentCheckRsp resultCode: " + resultCode);
    }

    @Override
    public void onOTAResultRsp(int resultCode) {
        XWLog.d(TAG, "onOTAResultRsp resultCode: " + resultCode);

        if (resultCode == 0) {
            // isOtaSuccess is set before the running flag is cleared, and the acknowledgement
            // frame is written while the session still counts as running.
            isOtaSuccess = true;
            byte[] bytes = earphoneOTADataManager.responseOtaResult();
            if (isOtaRunning) {
                sppConnectManager.write(bytes);
            }

            if (otaResultListener != null) {
                otaResultListener.onEarphoneOtaSuccess();
            }
        } else {
            if (otaResultListener != null) {
                otaResultListener.onEarphoneOtaFail(resultCode);
            }
        }

        // The session ends here whether the earphone reported success or failure.
        isOtaRunning = false;
        earphoneOTADataManager.unregisterReceiver();
    }

    @Override
    public void onOTACancelRsp(int resultCode) {
        XWLog.d(TAG, "onOTAResultRsp resultCode: " + resultCode);

        // Both outcomes pass the earphone's code to onEarphoneCancel, so the listener tells 0 from
        // other codes itself.
        if (resultCode == 0) {
            if (otaResultListener != null) {
                otaResultListener.onEarphoneCancel(resultCode);
            }
        } else {
            if (otaResultListener != null) {
                otaResultListener.onEarphoneCancel(resultCode);
            }
        }

        // cancelOTA left the receiver registered for this reply.
        isOtaRunning = false;
        earphoneOTADataManager.unregisterReceiver();
    }

    /**
     * Outcome callbacks for a session; progress values are whole percentages rounded from byte
     * offsets, and failures before any earphone reply use code -1.
     */
    public interface OtaResultListener {
        /**
         * 耳机Ota成功
         */
        void onEarphoneOtaSuccess();

        /**
         * 耳机Ota失败
         *
         * @param errCode 错误码
         */
        void onEarphoneOtaFail(int errCode);

        /**
         * 耳机Ota响应取消
         * @param errCode 错误码
         */
        void onEarphoneCancel(int errCode);

        /**
         * 耳机Ota进度
         *
         * @param progress ota升级进度
         */
        void onEarphoneProgress(int progress);

        /**
         * 耳机Ota电量低
         */
        void onEarphoneBatteryLow();

    }
}
