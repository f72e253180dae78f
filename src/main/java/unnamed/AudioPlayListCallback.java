/*
 * Callback that receives a play list request's result: an error code, an item count and the play
 * info items.
 */
package unnamed;

import com.tencent.device.info.TXAIAudioPlayInfo;

import java.util.ArrayList;

public interface AudioPlayListCallback {

    /**
     * @param errorCode 0成功
     */
    void onPlayList(int errorCode, int count, ArrayList<TXAIAudioPlayInfo> playInfoList);
}
