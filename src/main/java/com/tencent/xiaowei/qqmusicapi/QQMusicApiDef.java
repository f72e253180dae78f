package com.tencent.xiaowei.qqmusicapi;

import java.util.Arrays;
import java.util.Collection;

/**
 * 音乐App开放API的命令名(按音乐AppAPI文档核对)。下标为调用方使用的编号，空串为未使用的编号
 */
public class QQMusicApiDef {

    public static final String[] ACTIONS = {
            "", "", "",
            "playMusic",            // 3 播放
            "stopMusic",            // 4 停止
            "pauseMusic",           // 5 暂停
            "resumeMusic",          // 6 继续
            "skipToNext",           // 7 下一首
            "skipToPrevious",       // 8 上一首
            "",
            "addToFavourite",       // 10 收藏(midList)
            "removeFromFavourite",  // 11 取消收藏(midList)
            "openQQMusic",          // 12 打开音乐App
            "getCurrentSong",       // 13 当前歌曲(data为歌曲json)
            "playSongId",           // 14 播放歌曲(songIdList)
            "",
            "getCurrTime",          // 16 当前播放进度(ms)
            "", "", "",
            "requestAuth"           // 20 授权(encryptString)
    };

    /**
     * 需要用executeAsync调用的命令
     */
    public static final Collection<String> Asyn_Methods = Arrays.asList(ACTIONS[10], ACTIONS[11], ACTIONS[14], ACTIONS[20]);
}
