/*
 * Issues two asynchronous SDK requests and forwards each result code to the attached view. Results
 * go to whatever view is attached when they arrive, and release clears it so results arriving
 * later are dropped.
 */
package unnamed;

import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.info.TXNewAIAudioFriendInfo;

import java.util.ArrayList;

/**
 * 消息代收好友：loadFriends 先让设备云刷新可代收的 QQ 好友列表，结果交给 onLoadState；
 * reloadFriends 拉取列表交给 onFriendsLoaded。
 */
public class NewFriendPresenter {
    /**
     * Page size for reloadFriends, which asks for 500 entries starting at index 0 in one call and
     * requests no further pages.
     */
    private static final int MAX_FRIENDS = 500;
    private NewFriendView view;

    public void attachView(NewFriendView view) {
        this.view = view;
    }

    public void loadFriends() {
        int seq = TDAppsdk.refreshRecvQQFriendList(new TDAppsdk.IRefreshRecvQQFriendListCallback() {
            @Override
            public void onResult(int retCode) {
                if (view != null) {
                    view.onLoadState(retCode);
                }
            }
        });
        // 0 means the request was not sent, so no result will come.
        if (seq == 0 && view != null) {
            // The view then sees -1 through the same method that carries real result codes.
            view.onLoadState(-1);
        }
    }

    public void reloadFriends() {
        TDAppsdk.getProxyQQList(0, MAX_FRIENDS, new TDAppsdk.IGetProxyQQListCallback() {
            @Override
            public void onGetProxyQQList(int retCode, String retInfo, int startIndex, int nCount,
                                         ArrayList<TXNewAIAudioFriendInfo> selectedQQList, ArrayList<TXNewAIAudioFriendInfo> allQQList) {
                if (view != null) {
                    // Note the order: the SDK's full list becomes allFriends and its selected list
                    // becomes previews.
                    view.onFriendsLoaded(retCode, allQQList, selectedQQList);
                }
            }
        });
    }

    public void release() {
        view = null;
    }
}
