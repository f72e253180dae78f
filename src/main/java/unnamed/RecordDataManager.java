/*
 * Collects recorded audio chunks in an unbounded blocking queue and sends them to XWSDK, one per
 * loop pass, as a voice request whose begin and end flags follow the recording broadcasts. A
 * single lazily created instance registers a receiver for start record, stop record and stop
 * request. The receiver resets per-session state and sets the volatile flags, while run drains the
 * queue on whichever thread executes it and copies those flags into the request. In single-turn
 * mode a fresh XWRequestInfo is built and pendingBegin and pendingEnd drive its flags. In
 * multi-turn mode the request context passed in the start intent is reused, along with its own
 * flags.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.log.XWLog;
import com.tencent.xiaowei.info.XWRequestInfo;
import com.tencent.xiaowei.sdk.XWSDK;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordDataManager implements Runnable {


    /**
     * 客户端本地vad判断起始事件
     */
    private volatile boolean pendingBegin = false;
    /**
     * 客户端本地vad判断结束事件
     */
    private volatile boolean pendingEnd = false;

    /**
     * 小微音频数据
     */
    private LinkedBlockingQueue<byte[]> dataQueue;
    /**
     * 本地vad断句
     * true: 本地vad，即客户端vad
     * false: 服务端vad，小微自行处理vad
     */
    private volatile boolean localVad = false;

    /**
     * 录音开始的时间
     */
    private long startTime;
    /**
     * 录音结束的时间
     */
    private long stopTime;

    /**
     * 耳机按键过短
     */
    private int shortPressThreshold = 500;

    private Context context;
    /**
     * 多轮对话请求上下文
     */
    private volatile XWRequestInfo requestInfo;
    /**
     * Counts packets seen with the end flag set since the last start; only the first of them is
     * sent.
     */
    private AtomicInteger endCount = new AtomicInteger(0);

    private RecordDataManager(Context ctx) {
        dataQueue = new LinkedBlockingQueue<>();
        context = ctx;
        // This guard registers the receiver only once; the constructor itself runs once, through
        // getInstance.
        if (receiver == null) {
            receiver = new ControlReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_def_msg_start_record");
            filter.addAction("action_def_msg_stop_record");
            filter.addAction("action_def_msg_stop_request");
            // Own-app broadcasts only; from API 33 the flag is required for custom actions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
            }
        }
    }

    private static RecordDataManager instance;

    public synchronized static RecordDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordDataManager(context);
        }
        return instance;
    }

    private volatile boolean running = true;

    public void setRunning(boolean value) {
        running = value;
        XWLog.d("RecordDataManager", "setRunning " + running);
    }

    private void sendTailPacket() {
        // The two-byte packet forces one more pass through run, so the end flag goes out even when
        // no more audio arrives.
        byte[] tail = {0x00, 0x00};
        putData(tail);
    }

    public void putData(byte[] audioData) {
        try {
            // The queue has no capacity limit, so put does not wait in practice.
            dataQueue.put(audioData);
        } catch (InterruptedException e) {
            e.printStackTrace();
            XWLog.e("RecordDataManager", "putData: " + e.getMessage());
        }
    }

    /**
     * 多轮对话
     */
    private volatile boolean multiRequest = false;

    public byte[] takeData() {
        byte[] data = null;
        try {
            data = dataQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            XWLog.e("RecordDataManager", "getData: " + e.getMessage());
        }
        // The result is null only when take is interrupted, and run then skips that pass.
        return data;
    }


    @Override
    public void run() {
        // running is checked only between takes, so clearing it does not end a loop blocked on an
        // empty queue until another chunk arrives.
        while (running) {
            byte[] data = takeData();
            if (data == null || data.length < 0 || requestInfo == null) {
                XWLog.e("RecordDataManager", "run error happened");
                continue;
            }
            // This is re-applied on every pass because localVad can change with each start
            // broadcast.
            requestInfo.requestParam = localVad ? 1L : 0L;
            if (!multiRequest) {
                // Flags are read when a packet is dequeued, not when it was recorded, so chunks
                // still queued when pendingEnd turns true also carry the end flag.
                requestInfo.voiceRequestBegin = pendingBegin;
                requestInfo.voiceRequestEnd = pendingEnd;
            }

            if (multiRequest) {
                // In multi-turn mode the context's own voiceRequestEnd decides, and only a stop
                // with local VAD sets it here.
                if (isMultiRequestSendable())
                    XWSDK.getInstance().request(0, data, requestInfo);
            } else {
                if (isSingleRequestSendable())
                    XWSDK.getInstance().request(0, data, requestInfo);
            }

            XWLog.d("RecordDataManager", "isMulteReq: " + multiRequest + " ; requestParam: " + requestInfo.requestParam);
            XWLog.d("RecordDataManager", "RecordDataManager run data: " + data.length +
                    " voiceRequestBegin = " + requestInfo.voiceRequestBegin +
                    " voiceRequestEnd = " + requestInfo.voiceRequestEnd +
                    " endReqInfoCount = " + endCount.get());
            //单轮对话中pendingBegin需要重置
            if (pendingBegin) pendingBegin = false;
            //多轮对话中重置起始标记
            if (multiRequest && requestInfo.voiceRequestBegin) {
                // In a multi-turn session only the first packet keeps the begin flag given in the
                // context.
                requestInfo.voiceRequestBegin = false;
            }
        }
    }

    private boolean isSingleRequestSendable() {
        if (pendingEnd) {
            // getAndIncrement lets the first end packet see 0 and be sent. For example, if a last
            // audio chunk and then the tail both arrive with end set, the chunk goes out and the
            // tail is dropped.
            if (endCount.getAndIncrement() < 1) {
                return true;
            }
            XWLog.d("RecordDataManager", "丢弃多余的true尾包");
            return false;
        }
        return true;
    }

    private boolean isMultiRequestSendable() {
        if (requestInfo.voiceRequestEnd) {
            if (endCount.getAndIncrement() < 1) {
                return true;
            }
            XWLog.d("RecordDataManager", "丢弃多余的true尾包");
            return false;
        }
        return true;
    }

    /**
     * 释放按键
     * 1、按键过短
     */
    private boolean isShortPress() {
        // Measures milliseconds from start record to stop request; for example, 300 ms is under
        // 500 and counts as short.
        return stopTime - startTime < shortPressThreshold;
    }


    private ControlReceiver receiver;

    class ControlReceiver extends BroadcastReceiver {
        private ControlReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String vid = context.getPackageName();
            String pkgName = intent.getStringExtra("packageName");
            String action = intent.getAction();
            XWLog.e("RecordDataManager", "vir device record " + action + " ; " + pkgName + "; " + vid);
            if ("action_def_msg_start_record".equals(action)) {
                if(!vid.equalsIgnoreCase(pkgName)){
                    return;
                }
                //清除尾包
                dataQueue.clear();
                localVad = intent.getBooleanExtra("extra_key_def_local_vad", false);
                XWRequestInfo reqInfo = intent.getParcelableExtra("extra_key_def_multi_req_context");
                // A context in the intent means multi-turn mode; its begin and end flags are used
                // as given and pendingBegin is not set.
                if (reqInfo != null) {
                    multiRequest = true;
                    requestInfo = reqInfo;
                } else {
                    requestInfo = new XWRequestInfo();
                    multiRequest = false;
                    pendingBegin = true;
                    pendingEnd = false;
                }
                // Resetting the counter here allows one end packet per session.
                endCount.set(0);
                startTime = System.currentTimeMillis();
            } else if ("action_def_msg_stop_record".equals(action)) {
                if(!vid.equalsIgnoreCase(pkgName)){
                    return;
                }
                // Stop record only marks the end without queuing a tail, so the end goes out with
                // the next chunk dequeued.
                pendingEnd = true;
                if (multiRequest) {
                    if (localVad) {
                        requestInfo.voiceRequestEnd = true;
                    }
                }
            } else if ("action_def_msg_stop_request".equals(action)) {
                if(!vid.equalsIgnoreCase(pkgName)){
                    return;
                }
                pendingEnd = true;
                if (multiRequest) {
                    if (localVad) {
                        requestInfo.voiceRequestEnd = true;
                    }
                }
                // The tail is queued after the flags are set, so it carries the end flag itself if
                // no earlier chunk did.
                sendTailPacket();
                stopTime = System.currentTimeMillis();
                if (isShortPress()) {
                    XWLog.d("RecordDataManager", "耳机按键太短直接取消了");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_key_def_cancel_request", true);
                    // A short press sends stop record again, with a cancel extra, through
                    // XWSdkManager.
                    XWSdkManager.sendBroadcast2("action_def_msg_stop_record", bundle);
                }
            }
        }
    }
}
