/*
 * Starts playback of a list index on a MusicPlayerModel it creates. It picks the route by the
 * static MusicPlayerModel.isActive flag, which other callers share.
 */
package unnamed;

import android.content.Context;

import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;

public class AudioPlayManager {

    private Context context;
    private MusicPlayerModel player;

    public AudioPlayManager(Context context) {
        this.context = context;
        player = new MusicPlayerModel(this.context);
    }

    public TXAINewAudioPlayState getPlayState() {
        if (player == null) return null;
        return player.getPlayState();
    }

    public void playIndex(int index) {
        if (player == null) return;

        // While isActive is set, a play-mode command is sent. On success the flag is cleared, so
        // later calls use sendPlayerCommand; on failure a playback-failed toast is shown and the
        // flag stays set.
        if (MusicPlayerModel.isActive) {
            player.sendPlayModeCommand(index, null, new PlayInfoCallback() {
                @Override
                public void onPlayInfo(int errorCode, TXAIAudioPlayInfo playInfo) {
                    if (errorCode == 0) {
                        MusicPlayerModel.isActive = false;
                    } else {
                        ToastUtils.getInstance().show("点播失败");
                    }
                }
            });
        } else {
            player.sendPlayerCommand(index);
        }
    }
}
