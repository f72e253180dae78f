/*
 * Callbacks for the refresh header UI at each stage (reset, prepare, begin, complete) and on every
 * position change, with touch state, status byte and the position indicator.
 */
package unnamed;

import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;

public interface PtrUIHandler {
    void onUIReset(PtrFrameLayout frame);
    void onUIRefreshPrepare(PtrFrameLayout frame);
    void onUIRefreshBegin(PtrFrameLayout frame);
    void onUIRefreshComplete(PtrFrameLayout frame);
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
