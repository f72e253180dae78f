// Stand-in for the Qimei SDK entry class (outside SDK: device identifier, normally issued
// by its maker's server). This one makes a random 16-hex-digit id on first init and keeps it in the
// preferences file "qimei_<appKey>", so the id stays the same for the install.
package com.tencent.qimei.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class QimeiSDK implements IQimeiSDK {
    private static final Map<String, QimeiSDK> INSTANCES = new HashMap<>();
    private final String appKey;
    private final Strategy strategy = new Strategy();
    private String channelId, appVersion;
    private String qimei16;

    private QimeiSDK(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized IQimeiSDK getInstance(String appKey) {
        QimeiSDK sdk = INSTANCES.get(appKey);
        if (sdk == null) {
            sdk = new QimeiSDK(appKey);
            INSTANCES.put(appKey, sdk);
        }
        return sdk;
    }

    @Override public Strategy getStrategy() { return strategy; }

    @Override public IQimeiSDK setChannelID(String channelId) { this.channelId = channelId; return this; }

    @Override public IQimeiSDK setAppVersion(String appVersion) { this.appVersion = appVersion; return this; }

    @Override public IQimeiSDK setLogAble(boolean logAble) { return this; }

    @Override
    public synchronized boolean init(Context context) {
        if (context == null) return false;
        SharedPreferences sp = context.getSharedPreferences("qimei_" + appKey, Context.MODE_PRIVATE);
        qimei16 = sp.getString("q16", null);
        if (qimei16 == null) {
            byte[] b = new byte[8];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            qimei16 = sb.toString();
            sp.edit().putString("q16", qimei16).apply();
        }
        return true;
    }

    /** Answers on the main thread; an empty id before init. */
    @Override
    public void getQimei(final IAsyncQimeiListener listener) {
        final Qimei q = new Qimei(qimei16 == null ? "" : qimei16);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onQimeiDispatch(q);
            }
        });
    }
}
