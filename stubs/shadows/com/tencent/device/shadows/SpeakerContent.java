// Stand-in for the device platform's speaker content behind the device SDK's natives: each
// speaker's feeds, data points, C2C messages (volume), and access requests to a speaker. Kept in
// DevicePlatform's state and answered through TencentIMEngine's Java callbacks.
package com.tencent.device.shadows;

import static com.tencent.device.shadows.DevicePlatform.*;

import com.tencent.device.JNICallCenter.DataPoint;
import com.tencent.device.appsdk.AIFeedInfo;
import com.tencent.device.info.TXAIC2CMsg;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class SpeakerContent {
    private SpeakerContent() {
    }

    /** din 0 is every speaker of the account; state 0 pages to newer feeds, else to older ones (ts 0: the newest). */
    static int fetchFeedList(long din, long ts, int count, int state) {
        int c = cookie();
        List<AIFeedInfo> m = new ArrayList<>();
        for (JSONObject d : myDevices()) {
            if (din != 0 && d.optLong("din") != din) continue;
            for (JSONObject f : list(arr(d, "feeds"))) {
                AIFeedInfo info = fill(new AIFeedInfo(), f);
                info.din = d.optLong("din");
                if (info.extendBuf == null) info.extendBuf = new byte[0];
                if (ts == 0 || (state == 0 ? info.timestamp > ts : info.timestamp < ts)) m.add(info);
            }
        }
        m.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        int n = Math.min(count, m.size());
        List<AIFeedInfo> page = ts != 0 && state == 0 ? m.subList(m.size() - n, m.size()) : m.subList(0, n);
        AIFeedInfo[] feeds = page.toArray(new AIFeedInfo[0]);
        laterCallback("onGetFeedList", c, 0, m.size() - n, System.currentTimeMillis() / 1000, feeds);
        return c;
    }

    static int delFeedsRecord(long din, long ts) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        JSONObject gone = null;
        if (d != null) for (JSONObject f : list(arr(d, "feeds"))) if (f.optLong("timestamp") == ts) gone = f;
        if (gone != null) remove(arr(d, "feeds"), gone);
        laterCallback("OnDelFeedsRecord", c, gone != null ? 0 : 1);
        return c;
    }

    /** The device keeps the value under the point's id; flag asks for its ack. 0 is sent. */
    static int sendCCDataPointMsg(DataPoint dp, int cookie, long din, boolean flag) {
        JSONObject d = deviceByDin(din);
        boolean ok = d != null && binder(d, selfUin()) != null;
        if (ok) put(obj(d, "dataPoints"), String.valueOf(dp.mProperityId), dp.mValue);
        laterCallback("OnSendCCDataPointMsgResult", cookie, selfUin(), din, ok);
        if (ok && flag) {
            DataPoint ack = new DataPoint(dp.mApiName, dp.mProperityId, dp.mValueType, dp.mValue);
            ack.mDin = din;
            laterCallback("OnACKDPMsg", din, cookie, new DataPoint[]{ack});
        }
        return 0;
    }

    /** A device of the account takes the message; its volume messages set or answer its "volume". */
    static int sendC2CMsg(long din, TXAIC2CMsg msg) {
        int c = cookie();
        JSONObject d = deviceByDin(din);
        boolean ok = d != null && binder(d, selfUin()) != null && msg != null;
        String name = ok ? String.valueOf(msg.businessName) : "";
        try {
            if (name.endsWith(".SetVolumeMsg")) put(d, "volume", Integer.parseInt(new String(msg.msgBuf)));
        } catch (Exception e) {
            ok = false;
        }
        laterCallback("onAISendC2CMsgCallback", c, din, ok ? 0 : 1);
        if (ok && name.endsWith(".GetVolumeMsg")) {
            TXAIC2CMsg cur = new TXAIC2CMsg();
            cur.businessName = name.substring(0, name.lastIndexOf('.') + 1) + "Cur100VolMsg";
            cur.msgBuf = String.valueOf(d.optInt("volume")).getBytes();
            laterCallback("onAIRecvC2CMsg", din, cur);
        }
        return c;
    }

    /** A known device with an admin files the request for its admin; an unknown one gives an error. */
    static boolean authRequestByDin(long din) {
        JSONObject d = deviceByDin(din);
        boolean ok = false;
        if (d != null) for (JSONObject b : list(arr(d, "binders"))) ok |= b.optInt("isAdmin") == 1;
        if (ok) arr(d, "authRequests").put(selfUin());
        laterCallback("OnAuthRequestResult", din, ok ? 0 : 1, ok ? "" : "no such device");
        return true;
    }
}
