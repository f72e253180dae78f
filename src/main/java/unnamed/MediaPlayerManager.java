/*
 * A lazily created, process-wide singleton that holds one MediaPlayer and a single-thread
 * executor. release shuts down the executor and then tears down the player.
 */
package unnamed;

import android.media.MediaPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放器管理器
 */
public class MediaPlayerManager {

    private String logTag = "MediaPlayerImpl";

    private volatile boolean isPlaying = false;

    private MediaPlayer mediaPlayer;

    private ExecutorService executor;

    private static volatile MediaPlayerManager instance;

    /**
     * 构造
     */
    private MediaPlayerManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Double-checked locking. The volatile field makes the unlocked first check see a fully built
     * instance.
     */
    public static MediaPlayerManager getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerManager.class) {
                if (instance == null) {
                    instance = new MediaPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the constructor creates the executor, and the singleton is never replaced. After
     * release, the executor stays null for the rest of the process.
     */
    public void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        releasePlayer();
    }

    /**
     * Listeners are cleared before stop and reset so those calls cannot trigger completion or
     * error callbacks. Any exception is printed and swallowed, so mediaPlayer may stay non-null if
     * teardown throws partway.
     */
    private void releasePlayer() {
        isPlaying = false;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
