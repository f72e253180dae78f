/*
 * Routes a response to QQMusicClient. useQQMusicModeAndIsMusicSkill decides whether the client
 * should handle the response at all. letQQMusicProcessResponse then sends either one control
 * command or a list of song IDs. A command is recognised when the first resource of the first
 * group has format 5 and a numeric ID listed in QQMusicHandledCASkill; every other response goes
 * down the playlist path. The only shared state is that static ID set.
 */
package com.tencent.xiaowei.qqmusicapi;

import com.tencent.iot.log.XWLog;
import com.tencent.xiaowei.info.XWResGroupInfo;
import com.tencent.xiaowei.info.XWResourceInfo;
import com.tencent.xiaowei.info.XWResponseInfo;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.JsonUtil;
import unnamed.XWSdkManager;

public class QQMusicFliter {

    // 交给QQ音乐处理的ca类技能ID
    final static Set<Integer> QQMusicHandledCASkill = new HashSet<>(Arrays.asList(
            700004,
            700006,
            700005,
            700003,
            700100,
            700126));


    /**
     * True only when the client is in QQMusic mode, XWSdkManager reports the response as
     * isSpecialAppOne, and VirSpeakerService.bBinded is set; evaluation stops at the first false
     * check.
     */
    public static boolean useQQMusicModeAndIsMusicSkill(QQMusicClient QQMusicClient, XWResponseInfo in_respInfo) {
        return QQMusicClient.isQQMusicMode() && XWSdkManager.getInstance().isSpecialAppOne(in_respInfo) && VirSpeakerService.bBinded;
    }

    /**
     * 收到xw的回包,调用qq音乐sdk来播放音乐
     */
    public static void letQQMusicProcessResponse(QQMusicClient qqMusicClient, XWResponseInfo in_respInfo) {
        // isMusicCASkill returns false at any missing level, so an incomplete response is treated
        // as a playlist and may produce an empty ID list.
        if (isMusicCASkill(in_respInfo)) {
            letQQMusicHandleCA(qqMusicClient, in_respInfo);
        } else {
            letQQMusicPlayMusicList(qqMusicClient, in_respInfo);
        }
    }

    /**
     * 是否是qq音乐的UI控制类技能
     */
    private static boolean isMusicCASkill(XWResponseInfo in_respInfo) {
        if (null == in_respInfo) {
            return false;
        }

        //ca类技能的内容存在于resources的第一项的第一项里
        if (null == in_respInfo.resources || in_respInfo.resources.length <= 0) return false;
        if (null == in_respInfo.resources[0].resources || in_respInfo.resources[0].resources.length <= 0)
            return false;
        if (null == in_respInfo.resources[0].resources[0]) return false;
        if (in_respInfo.resources[0].resources[0].format == 5) {
            final int handleType = Integer.parseInt(in_respInfo.resources[0].resources[0].ID );
            return QQMusicHandledCASkill.contains(handleType);
        }
        return false;
    }

    /**
     * 让qq音乐sdk来处理音乐列表
     */
    private static void letQQMusicPlayMusicList(QQMusicClient qqMusicClient, XWResponseInfo in_respInfo) {
        qqMusicClient.playSongId(getMusicIds(in_respInfo));
    }

    /**
     * 让qq音乐来处理ca类技能
     */
    private static void letQQMusicHandleCA(QQMusicClient qqMusicClient, XWResponseInfo in_respInfo) {
        // Relies on isMusicCASkill having already checked that this nested resource exists and
        // that its ID parses; the "event" field of its JSON content becomes the command parameter.
        final int handleType = Integer.parseInt(in_respInfo.resources[0].resources[0].ID);
        final String param = JsonUtil.getJsonValue(in_respInfo.resources[0].resources[0].content, "event");
        qqMusicClient.handleQQMusicCASkill(handleType, param);
    }

    /**
     * 获取云端返回的音频id
     */
    private static ArrayList<String> getMusicIds(XWResponseInfo in_respInfo) {
        ArrayList<String> musicIdList = new ArrayList<>();
        if (null == in_respInfo || null == in_respInfo.resources) return musicIdList;
        XWResGroupInfo[] groupInfos = in_respInfo.resources;
        for (int i = 0; i < groupInfos.length; i++) {
            // A null group or a null resources array is skipped.
            if (null == groupInfos[i] || null == groupInfos[i].resources) continue;
            for (XWResourceInfo resInfo : groupInfos[i].resources) {
                if (resInfo.format == 0) {
                    // Keeps the value of the first key=value pair and appends "|2", e.g.
                    // "a=123&b=x" becomes "123|2"; an ID whose first segment lacks "=" throws
                    // ArrayIndexOutOfBoundsException.
                    String id = resInfo.ID.split("&")[0].split("=")[1] + "|" + "2";
                    XWLog.d("QQMusicFliter", "getMusicIds id: " + id);
                    musicIdList.add(id);
                    // 每个资源组只取第一个流格式的资源
                    break;
                }
            }
        }
        return musicIdList;
    }
}
