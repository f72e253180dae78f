/*
 * Routes incoming data points and feed messages to ListenerHelper, choosing a handler by property
 * id and parsing the JSON payload for the text and audio cases. It also hands out rolling cookie
 * numbers from one shared atomic counter.
 */
package com.tencent.device.appsdk.msg;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.device.JNICallCenter.DataPoint;
import com.tencent.device.appsdk.AIFeedInfo;
import com.tencent.device.appsdk.FileDownloadInfo;
import com.tencent.device.appsdk.StructMsg;
import com.tencent.device.appsdk.utils.InnerTypeConvertUtil;
import com.tencent.device.appsdk.utils.ListenerHelper;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class MsgHandle {
    public static String TAG = "MsgHandle";
    private static AtomicInteger cookie = new AtomicInteger(1000);
    private static final int maxCookie = 100000;
    private static final int minCookie = 1000;

    public static void OnReceiveAIFeedMsg(AIFeedInfo[] nodesInfo) {
        ListenerHelper.getInstance().onReceiveFeedMsg(nodesInfo);
    }

    public static void OnReceiveDPMsg(DataPoint dp) {
        // Ids 10004 and 10012 are dropped without any callback; any id not matched here falls
        // through to the generic converter and onReceiveDPMsg.
        if (10004 == dp.mProperityId || 10012 == dp.mProperityId) {
            // These properties are ignored.
        } else if (10003 == dp.mProperityId || 10013 == dp.mProperityId) {
            processAudioMsg(dp);
        } else if (10007 == dp.mProperityId) {
            ListenerHelper.getInstance().onReceiveTextMsg(dp.mDin, parseTextMsg(dp));
        } else {
            ListenerHelper.getInstance().onReceiveDPMsg(dp.mDin, InnerTypeConvertUtil.convert(dp));
        }
    }

    /**
     * Returns a single space when the payload has no "text" field, and null when mValue is not
     * valid JSON, so the text listener can receive null.
     */
    private static String parseTextMsg(DataPoint dp) {
        try {
            return new JSONObject(dp.mValue).optString("text", " ");
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * The download source is picked in priority order: a non-empty file_url gives channel 2, else
     * a non-empty file_mini gives channel 3, else file_key stays on channel 1. Example: a payload
     * with both file_url and file_mini uses the URL on channel 2. Malformed JSON is logged and no
     * audio callback is made.
     */
    private static void processAudioMsg(DataPoint dp) {
        try {
            JSONObject json = new JSONObject(dp.mValue);
            StructMsg.AudioStructMsg audioMsg = new StructMsg.AudioStructMsg();
            audioMsg.duration = json.optLong("duration", 0);
            String fileKey = json.optString("file_key", "");
            String file_url = json.optString("file_url", "");
            String file_mini = json.optString("file_mini", "");
            FileDownloadInfo fileInfo = new FileDownloadInfo();
            fileInfo.fileChanel = 1;
            fileInfo.fileKey = fileKey;
            fileInfo.fileType = 2; // 语音（FileDownloadUtil 的消息文件类型）
            if (!TextUtils.isEmpty(file_url)) {
                fileInfo.fileChanel = 2;
                fileInfo.fileKey = file_url;
            } else if (!TextUtils.isEmpty(file_mini)) {
                fileInfo.fileChanel = 3;
                fileInfo.fileKey = file_mini;
            }
            ListenerHelper.getInstance().onReceiveAudioMsg(dp.mDin, audioMsg, fileInfo);
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Resets the counter to 1000 once it has reached 100000, then increments, so successive calls
     * return 1001 up to 100000 and then start again at 1001.
     */
    public static int makeCookie() {
        cookie.compareAndSet(maxCookie, minCookie);
        return cookie.incrementAndGet();
    }
}
