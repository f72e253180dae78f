/*
 * Captures 16 kHz mono 16-bit PCM from the microphone and feeds it chunk by chunk into the
 * RecordDataManager queue. The constructor builds the AudioRecord, attaches an echo canceler when
 * the platform offers one, and registers a receiver for the start and stop record broadcasts. An
 * accepted start broadcast starts recording and submits run to a single-thread executor. A stop
 * broadcast only clears the volatile recording flag, which ends the loop and stops the AudioRecord
 * but keeps it. release tears everything down on that same executor, so the teardown runs after
 * any capture loop.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;

import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.EarPhoneCtrEngine;
import com.tencent.iot.log.XWLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioRecorder implements Runnable {
    private int audioSource = MediaRecorder.AudioSource.DEFAULT;
    private int sampleRate = 16000;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The receiver and release write this flag and the executor thread reads it in run; it is
     * volatile so the loop sees a stop.
     */
    private volatile boolean recording = false;
    private AcousticEchoCanceler echoCanceler;
    private AudioRecord audioRecord;
    private int bufferSize;

    /**
     * 用于控制录音线程启停
     */
    private ExecutorService executor;
    private Context context;

    public AudioRecorder(Context ctx) {
        // A single thread makes capture loops and the release task run one after another, never in
        // parallel.
        executor = Executors.newSingleThreadExecutor();
        context = ctx;
        setup();
    }

    private void setup() {
        // This is a device-dependent minimum in bytes, and run reads half of it per chunk. For
        // example, 1280 gives 640-byte chunks, which is 320 samples or 20 ms at 16 kHz.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        if (Build.VERSION.SDK_INT >= 16) {
            if (AcousticEchoCanceler.isAvailable()) {
                // The canceler is bound to this recorder's audio session, so it acts only on this
                // capture; create can return null, hence the check.
                AcousticEchoCanceler ec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                echoCanceler = ec;
                if (ec != null) {
                    ec.setEnabled(true);
                }
            }
        }

        if (receiver == null) {
            receiver = new RecordReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_def_msg_start_record");
            filter.addAction("action_def_msg_stop_record");
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
            }
        }
    }

    private void startCapture() {
        XWLog.d("AudioRecorder", "AudioRecorder startRecord");
        // The flag is set before run is submitted, otherwise the loop could see false and exit at
        // once.
        recording = true;
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        executor.execute(this);
    }

    private void stopCapture() {
        /**
         * 只结束线程，不finish
         */
        recording = false;
    }

    public void release() {
        // The flag is cleared first so a running capture loop ends; otherwise the release task
        // queued below would wait behind it indefinitely.
        recording = false;
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiver = null;
        }

        if (executor != null) {
            // This task is queued behind any capture loop, so stop and release happen only after
            // run has returned.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (audioRecord != null) {
                            audioRecord.stop();
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (echoCanceler != null) {
                        echoCanceler.release();
                        echoCanceler = null;
                    }
                }
            });
            // shutdown refuses new tasks but still lets the queued release task run.
            executor.shutdown();
            executor = null;
        }
    }


    @Override
    public void run() {
        while (recording) {
            // A fresh array is made on each pass because the queue keeps the reference; reusing
            // one buffer would let later reads overwrite data not yet consumed.
            byte[] audioData = new byte[bufferSize / 2];
            int len = audioRecord.read(audioData, 0, audioData.length);
            // A return of zero or a negative error code from read ends capture.
            if (len <= 0) {
                break;
            }
            RecordDataManager.getInstance(context).putData(audioData);
        }
        audioRecord.stop();
    }

    /**
     * The receiver is registered at most once in setup; release unregisters it and resets it to
     * null.
     */
    private RecordReceiver receiver;

    class RecordReceiver extends BroadcastReceiver {
        private RecordReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String vid = context.getPackageName();
            String pkgName = intent.getStringExtra("packageName");
            XWLog.e("AudioRecorder", "vir device " + pkgName + "; " + vid);
            // Broadcasts whose packageName extra differs, ignoring case, from this app's package
            // name are ignored.
            if(!vid.equalsIgnoreCase(pkgName)){
                return;
            }

            String action = intent.getAction();
            if ("action_def_msg_start_record".equals(action)) {
                boolean fromButton = intent.getBooleanExtra("from", false);
                int connectType = EarPhoneCtrEngine.getInstance(context).getDataTransType();
                // Capture starts only when the from extra is true and the transport type is
                // neither 1 nor 2. For example, type 0 with from true starts capture, while type 2
                // never does.
                if (connectType != 1&&connectType != 2&&fromButton) {
                    startCapture();
                }
                XWLog.d("AudioRecorder", "AudioRecorder RecordBroadcastReceiver connectType: " + connectType);
            } else if ("action_def_msg_stop_record".equals(action)) {
                stopCapture();
            }
        }
    }
}
