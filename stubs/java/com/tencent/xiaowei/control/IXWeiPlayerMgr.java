// Stand-in for the voice SDK control layer's player-manager interface (outside SDK).
package com.tencent.xiaowei.control;

public interface IXWeiPlayerMgr {
    IXWeiPlayer getXWeiPlayer(int sessionId);
}
