// Stand-in for the Qimei SDK's interface (outside SDK: device identifier).
package com.tencent.qimei.sdk;

import android.content.Context;

public interface IQimeiSDK {
    Strategy getStrategy();

    IQimeiSDK setChannelID(String channelId);

    IQimeiSDK setAppVersion(String appVersion);

    IQimeiSDK setLogAble(boolean logAble);

    boolean init(Context context);

    void getQimei(IAsyncQimeiListener listener);

    /** Which device identifiers may be collected; the stand-in collects none of them. */
    class Strategy {
        public boolean oaid = true, imei = true, imsi = true, androidId = true, mac = true, cid = true;

        public Strategy enableOAID(boolean b) { oaid = b; return this; }

        public Strategy enableIMEI(boolean b) { imei = b; return this; }

        public Strategy enableIMSI(boolean b) { imsi = b; return this; }

        public Strategy enableAndroidId(boolean b) { androidId = b; return this; }

        public Strategy enableMAC(boolean b) { mac = b; return this; }

        public Strategy enableCid(boolean b) { cid = b; return this; }
    }
}
