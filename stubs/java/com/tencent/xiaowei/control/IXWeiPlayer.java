// Stand-in for the voice SDK control layer's player interface (outside SDK).
package com.tencent.xiaowei.control;

public interface IXWeiPlayer {
    void pause(int sessionId);

    void stop(int sessionId);
}
