/*
 * Plays a buffer of 16-bit samples on a new background thread and repeats it until stopped. Each
 * playWav call picks a sample rate through initAudioTrack, then writes the samples in chunks,
 * pauses, and starts over while the shared volatile flag stays set. stopPlayback clears that flag,
 * and the thread then stops and releases its track.
 */
package unnamed;

import android.media.AudioTrack;

import com.tencent.device.QLog;

public class AudioPlayer {
    private static final String logTag = "ia";
    /**
     * Rates are tried in this order. The first one that gets a positive minimum buffer, and that
     * the AudioTrack constructor accepts, is used.
     */
    private int[] sampleRates = {44100, 16000, 8000};
    private AudioTrack audioTrack;
    private int bufferSize = 0;
    private volatile boolean playing = false;

    /**
     * Returns the chosen rate and leaves audioTrack and bufferSize set, with the track sized at
     * twice the byte minimum. If every rate fails, it returns 0 and bufferSize is 0.
     */
    private int initAudioTrack() {
        for (int i = 0; i < this.sampleRates.length; i++) {
            this.bufferSize = AudioTrack.getMinBufferSize(this.sampleRates[i], 4, 2);
            if (this.bufferSize > 0) {
                try {
                    this.audioTrack = new AudioTrack(3, this.sampleRates[i], 4, 2, this.bufferSize * 2, 1);
                    return this.sampleRates[i];
                } catch (IllegalArgumentException e) {
                    this.bufferSize = 0;
                }
            } else {
                this.bufferSize = 0;
            }
        }
        return 0;
    }

    public void playWav(final byte[] wavHeader, final byte[] devId, final int wavPkgId, final short sn,
            final short[] wavData) {
        new Thread() {
            public void run() {
                int sampleRate;
                AudioTrack track;
                int size;
                // The lock stops a concurrent playWav thread from overwriting audioTrack and
                // bufferSize between the init call and these reads.
                synchronized (AudioPlayer.this) {
                    sampleRate = initAudioTrack();
                    track = audioTrack;
                    size = bufferSize;
                }
                if (size <= 0) {
                    return;
                }

                // The minimum buffer is counted in bytes but wavData holds shorts, so halving
                // gives samples per write. For example, a 3528-byte minimum gives 1764-sample
                // chunks.
                size = (int) (((double) size) / 2.0d);
                if (wavData != null && wavData.length != 0) {
                    if (QLog.isColorLevel()) {
                        QLog.d(logTag, 2,
                                "wav length=" + wavData.length + ",bufferSize=" + size + ",sampleRate="
                                        + sampleRate);
                    }
                    try {
                        track.play();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        track.release();
                        return;
                    }
                    playing = true;
                    while (playing) {
                        int startPos = 0;
                        // Full chunks are written first, then the remainder. For example, 4000
                        // samples with 1764 per chunk go out as 1764, 1764 and 472.
                        while (startPos < wavData.length) {
                            if (!playing) {
                                break;
                            }
                            if (wavData.length - startPos >= size) {
                                track.write(wavData, startPos, size);
                                startPos += size;
                            } else {
                                track.write(wavData, startPos, wavData.length - startPos);
                                startPos = wavData.length;
                            }
                        }
                        try {
                            // Each pass ends with a one-second wait, so a stop may lag by up to
                            // that long.
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    try {
                        track.stop();
                    } catch (IllegalStateException e3) {
                        e3.printStackTrace();
                    }
                    track.release();
                } else {
                    track.release();
                }
            }
        }.start();
    }

    public void stopPlayback() {
        this.playing = false;
    }
}
