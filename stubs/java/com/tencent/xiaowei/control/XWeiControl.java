// Stand-in for the voice SDK control layer (outside SDK). The real layer plays a response's
// resources and runs its commands; this one keeps the player manager and common tools and logs the
// responses it is given.
package com.tencent.xiaowei.control;

import android.util.Log;

import com.tencent.xiaowei.info.XWResponseInfo;

public class XWeiControl {
    private static final XWeiControl instance = new XWeiControl();
    private final XWeiCommon commonTool = new XWeiCommon();
    private IXWeiPlayerMgr playerMgr;

    public static XWeiControl getInstance() {
        return instance;
    }

    public void init() {
    }

    public void setXWeiPlayerMgr(IXWeiPlayerMgr mgr) {
        playerMgr = mgr;
    }

    public IXWeiPlayerMgr getXWeiPlayerMgr() {
        return playerMgr;
    }

    public XWeiCommon getCommonTool() {
        return commonTool;
    }

    public boolean processResponse(String voiceId, int event, XWResponseInfo rspData, byte[] extendData) {
        Log.d("XWeiControl", "processResponse " + voiceId + " event " + event);
        return true;
    }

    public boolean processResponse(String voiceId, XWResponseInfo rspData, byte[] extendData) {
        Log.d("XWeiControl", "processResponse " + voiceId + " " + rspData);
        return true;
    }
}
