/*
 * Keeps one IXWeiPlayer per session id and returns it through getXWeiPlayer. The UI listener for
 * playlist and playback events is static, so one listener serves every manager instance and any
 * code can fetch it with getPlayerEventListener.
 */
package com.tencent.xiaowei.player;

import android.content.Context;
import android.util.SparseArray;

import com.tencent.xiaowei.control.IXWeiPlayer;
import com.tencent.xiaowei.control.IXWeiPlayerMgr;
import com.tencent.xiaowei.control.info.XWeiMediaInfo;

/**
 * 按会话管理播放器，播放列表与播放状态的变化通知给技能UI监听
 */
public class XWeiPlayerMgr implements IXWeiPlayerMgr {

    /**
     * Callbacks for playlist, playback, wake-up, tip, favorite and more-list events, each keyed by
     * session id where one applies.
     */
    public interface SkillUIEventListener {
        void onPlaylistAddAlbum(int sessionId, XWeiMediaInfo mediaInfo);

        void onPlaylistAddItem(int sessionId, int index, boolean start, XWeiMediaInfo[] mediaInfo);

        void onPlaylistUpdateItem(int sessionId, XWeiMediaInfo[] mediaInfo);

        void onPlayListRemoveItem(int sessionId, XWeiMediaInfo[] mediaInfo);

        void onPlay(int sessionId, XWeiMediaInfo mediaInfo, boolean isResume);

        void onPause(int sessionId);

        void onResume(int sessionId);

        void onSetPlayMode(int sessionId, int mode);

        void onFinish(int sessionId);

        void onAutoWakeup(int sessionId, String contextId, int speakTimeout, int silentTimeout, long requestParam);

        void onTips(int type);

        void onFavoriteEvent(String seqId, String ext);

        void onGetMoreList(int totalNum, int needSize, String ext);
    }

    /**
     * Static and null until set; setting it again replaces the previous listener.
     */
    private static SkillUIEventListener eventListener;
    private final Context context;
    /**
     * Keyed by session id.
     */
    private final SparseArray<IXWeiPlayer> players = new SparseArray<>();

    public XWeiPlayerMgr(Context context) {
        // Storing the application context keeps the manager from holding on to a caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static void setPlayerEventListener(SkillUIEventListener listener) {
        eventListener = listener;
    }

    public static SkillUIEventListener getPlayerEventListener() {
        return eventListener;
    }

    public void addXWeiPlayer(int sessionId, IXWeiPlayer player) {
        // A second player for the same session id replaces the first.
        players.put(sessionId, player);
    }

    @Override
    public IXWeiPlayer getXWeiPlayer(int sessionId) {
        // Returns null for a session id that has no registered player.
        return players.get(sessionId);
    }
}
