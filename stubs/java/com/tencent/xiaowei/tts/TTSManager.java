// Stand-in for the voice SDK's TTS stream manager (outside SDK): collects the TTS chunks per voice id
// until the end chunk arrives.
package com.tencent.xiaowei.tts;

import com.tencent.xiaowei.info.XWTTSDataInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class TTSManager {
    private static final TTSManager instance = new TTSManager();
    private final Map<String, ByteArrayOutputStream> streams = new HashMap<>();

    public static TTSManager getInstance() {
        return instance;
    }

    public synchronized void write(XWTTSDataInfo info) {
        String key = String.valueOf(info.resID);
        ByteArrayOutputStream out = streams.get(key);
        if (out == null) {
            out = new ByteArrayOutputStream();
            streams.put(key, out);
        }
        if (info.data != null) {
            out.write(info.data, 0, info.data.length);
        }
        if (info.isEnd) {
            streams.remove(key);
        }
    }
}
