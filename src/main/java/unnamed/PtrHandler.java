/*
 * Callback a PtrFrameLayout asks whether a pull may start a refresh, and tells when the refresh
 * begins.
 */
package unnamed;

import android.view.View;

import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;

public interface PtrHandler {
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    void onRefreshBegin(final PtrFrameLayout frame);
}
