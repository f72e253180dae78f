/*
 * Receives TTS audio packets and groups them by resource ID into streams, each holding its packets
 * in a priority queue. The first packet of a resource creates the stream, reports a TTS begin
 * event and, if no decoder exists yet, initializes the shared Opus decoder. The end packet removes
 * the stream and reports a TTS end event. onTtsData is synchronized and ends with notifyAll, so
 * threads waiting on this instance wake after each packet.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.iot.opus.OpusDecoder;
import com.tencent.xiaowei.info.XWEventLogInfo;
import com.tencent.xiaowei.info.XWTTSDataInfo;
import com.tencent.xiaowei.sdk.XWSDK;
import com.tencent.xiaowei.util.Singleton;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class TtsDataManager {

    /**
     * The decoder is static and created once, using the sample rate and channel count of the first
     * stream seen; later streams reuse it.
     */
    private static OpusDecoder decoder;


    private void initDecoder(int sampleRate, int channel) {
        decoder = new OpusDecoder();
        decoder.init(100, sampleRate, channel);
    }


    private static final Singleton<TtsDataManager> instanceHolder = new Singleton<TtsDataManager>() {
        @Override
        public TtsDataManager createInstance() {
            return new TtsDataManager();
        }
    };



    private Handler handler;

    private ConcurrentHashMap<String, TtsStream> streams = new ConcurrentHashMap<>();

    public static TtsDataManager getInstance() {
        return instanceHolder.getInstance();
    }

    private TtsDataManager() {
        HandlerThread ht = new HandlerThread("TTSManager");
        ht.start();
        handler = new Handler(ht.getLooper());

    }


    public static class TtsStream {

        public String resId;


        public int pcmSampleRate;


        public int sampleRate;


        public int channel;


        public int format;

        boolean end;

        int expectedSeq;

        /**
         * Packets are ordered by the natural ordering of XWTTSDataInfo, not by arrival.
         */
        PriorityBlockingQueue<XWTTSDataInfo> pending = new PriorityBlockingQueue<>();

        int lastSeq = -1;
    }


    public synchronized void onTtsData(XWTTSDataInfo data) {
        if (data == null) return;
        TtsStream stream = streams.get(data.resID);
        if (stream == null) {
            stream = new TtsStream();
            stream.pcmSampleRate = data.pcmSampleRate;
            stream.sampleRate = data.sampleRate;
            stream.channel = data.channel;
            stream.format = data.format;
            stream.resId = data.resID;
            streams.put(data.resID, stream);

            XWEventLogInfo info = new XWEventLogInfo();
            info.event = "client_OnTTSBegin";
            info.time = System.currentTimeMillis();
            XWSDK.getInstance().reportEvent(info);

            if (decoder == null) {
                initDecoder(stream.sampleRate, stream.channel);
            }
        }
        stream.end = data.isEnd;

        stream.pending.add(data);

        if (data.isEnd) {
            // This is the end packet's seq plus one, so an end seq of 7 gives 8.
            stream.expectedSeq = (int) (data.seq + 1);
            // Once the entry is removed, a later packet with the same ID starts a new stream and a
            // new begin event, and a lone end packet gets both events.
            streams.remove(data.resID);
            XWEventLogInfo info = new XWEventLogInfo();
            info.event = "client_OnTTSEnd";
            info.time = System.currentTimeMillis();
            XWSDK.getInstance().reportEvent(info);

        }

        this.notifyAll();
    }

}
