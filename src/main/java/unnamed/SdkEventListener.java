/*
 * Declares the callbacks an SDK client receives: login result, going online and offline, binder
 * list changes, recognized text, recording stop and recording volume.
 */
package unnamed;

import com.tencent.xiaowei.info.XWBinderInfo;

import java.util.ArrayList;

public interface SdkEventListener {
    void onLoginComplete(int on);

    /**
     * 上线成功
     */

    void onOnlineSuccess(long clientTime, String domainName, String domainID);

    /**
     * 下线成功
     */
    void onOfflineSuccess();

    void onBinderListChange(int status, ArrayList<XWBinderInfo> binders);

    /**
     * @param text 识别文字
     */
    void onTextRecoginze( String   text);

    void onStopRecord();

    void onRecordVolumeChange( float vol );


}
