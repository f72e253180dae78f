/*
 * Receives playback events for one player: play state and play info changes, keep results, a
 * loaded play list with its index, volume, errors, and a trigger for a scale-down animation.
 */
package unnamed;

import com.tencent.device.info.TXAIAudioPlayInfo;

import java.util.ArrayList;

public interface AudioPlayListener {
   void startScaleDownAnimation();
   void onError(int errorCode);
   void onPlayStateChanged(int state);
   void onPlayInfoChanged(int action, int errorCode, TXAIAudioPlayInfo playInfo);
   void onKeepStateChanged(int errorCode, boolean keep, String message);
   void onPlayListLoaded(int errorCode, int index, ArrayList<TXAIAudioPlayInfo> list);
   void onVolumeChanged(int volume);

}
