/*
 * Receives the two results NewFriendPresenter forwards, with the SDK return codes passed through
 * unchanged.
 */
package unnamed;

import com.tencent.device.info.TXNewAIAudioFriendInfo;

import java.util.ArrayList;

/** 消息代收好友页面：刷新结果码（0 成功），以及好友列表（全部、已选预览）。 */
public interface NewFriendView {
    void onLoadState(int code);

    void onFriendsLoaded(int code, ArrayList<TXNewAIAudioFriendInfo> allFriends, ArrayList<TXNewAIAudioFriendInfo> previews);
}
