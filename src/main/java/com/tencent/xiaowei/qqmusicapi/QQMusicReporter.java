/*
 * Converts a song, plus its play mode and position, into an XWPlayStateInfo and sends it with
 * XWSDK.reportPlayState. The builders stack on each other. The song-only builder fills app info,
 * play ID, title and state 1. The playMode builder maps the mode onto a reported state, and the
 * offset builder adds the position in seconds.
 */
package com.tencent.xiaowei.qqmusicapi;

import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.qqmusic.third.api.contract.Data;
import com.tencent.xiaowei.info.XWAppInfo;
import com.tencent.xiaowei.info.XWPlayStateInfo;
import com.tencent.xiaowei.sdk.XWSDK;

public class QQMusicReporter {

    public static void report(Data.Song song) {
        XWPlayStateInfo statusInfo = createStatusInfo(song);
        XWSDK.getInstance().reportPlayState(statusInfo);
    }

    public static void report(Data.Song song, int playMode) {
        XWPlayStateInfo statusInfo = createStatusInfo(song, playMode);
        XWSDK.getInstance().reportPlayState(statusInfo);
    }

    public static void report(Data.Song song, int playMode, long offsetTime) {
        XWPlayStateInfo statusInfo = createStatusInfo(song, playMode, offsetTime);
        XWSDK.getInstance().reportPlayState(statusInfo);
    }

    private static XWPlayStateInfo createStatusInfo(Data.Song song, int playMode, long offsetTime) {
        XWPlayStateInfo statusInfo = createStatusInfo(song, playMode);
        // Integer division truncates milliseconds to whole seconds, e.g. 2500 gives 2.
        statusInfo.playOffset = offsetTime / 1000;
        // Only replaces the default state 1, which is left when playMode matched none of the
        // mapped values; a mapped state is kept even with an offset.
        if (offsetTime != 0 && statusInfo.state == 1) statusInfo.state = 6;
        return statusInfo;
    }


    private static XWPlayStateInfo createStatusInfo(Data.Song song, int playMode) {
        XWPlayStateInfo statusInfo = createStatusInfo(song);
        // A null song still produces a report with the same app info, but with no play ID or
        // title, and the constructed state unless playMode is mapped below.
        if (statusInfo == null) {
            statusInfo = new XWPlayStateInfo();
            statusInfo.appInfo = new XWAppInfo();
            statusInfo.appInfo.ID = "8dab4796-fa37-4114-0011-7637fa2b0001";
            statusInfo.appInfo.name = "音乐";
        }

        // 将QQ音乐的播放状态转换为上报的状态
        if (playMode == 6) {
            statusInfo.state = 3;
        } else if (playMode == 0) {
            statusInfo.state = 5;
        } else if (playMode == 5) {
            statusInfo.state = 2;
        } else if (playMode == 9) {
            statusInfo.state = 11;
        } else if (playMode == 8) {
            statusInfo.state = 4;
        }
        return statusInfo;
    }

    private static XWPlayStateInfo createStatusInfo(Data.Song song) {
        if (song == null) {
            QLog.d("QQMusicReporter", "createStatusInfo error: song is null");
            return null;
        }
        XWPlayStateInfo statusInfo = new XWPlayStateInfo();
        statusInfo.appInfo = new XWAppInfo();
        statusInfo.appInfo.ID = "8dab4796-fa37-4114-0011-7637fa2b0001";
        statusInfo.appInfo.name = "音乐";

        String songId = song.getId();
        if (!TextUtils.isEmpty(songId)) {
            String[] ids = songId.split("\\|");
            // Keeps the text before the first "|", e.g. "123|2" gives "unique_id=123"; an ID made
            // only of "|" characters splits to an empty array and is skipped.
            if (ids.length > 0) {
                statusInfo.playID = "unique_id=" + ids[0];
            }
        }
        QLog.d("QQMusicReporter", "createStatusInfo songId: " + songId);
        statusInfo.playContent = song.getTitle();
        statusInfo.state = 1;

        return statusInfo;
    }

}
