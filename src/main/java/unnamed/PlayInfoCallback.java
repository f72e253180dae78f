/*
 * Callback that receives the error code and play info produced by a play request.
 */
package unnamed;

import com.tencent.device.info.TXAIAudioPlayInfo;

public interface PlayInfoCallback {

    /**
     * @param errorCode 0成功
     */
    void onPlayInfo(int errorCode, TXAIAudioPlayInfo playInfo);
}
