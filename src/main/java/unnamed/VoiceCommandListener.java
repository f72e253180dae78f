/*
 * Declares callbacks for a voice-assistant result: reply text, an intent with its slot map, audio
 * ids for a question, and playback, volume, alarm and favorite commands.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;

/**
 * 语音助手识别结果：文本回复、意图与槽位、音频资源 id，以及播放控制命令。
 */
public interface VoiceCommandListener {
    void onText(String text);

    void onIntent(String intentName, HashMap<String, String> slots);

    void onVoiceIds(String question, List<String> voiceIds);

    void onPause();

    void onResume();

    void onStop();

    void onNext();

    void onPrevious();

    void onSetVolume(int volume);

    void onCloseAlarm();

    void onFavorite();

    void onCancelFavorite();

    void onRank();
}
