/*
 * Four list callbacks with the same element type; the page tells them apart only by which method
 * is called.
 */
package unnamed;

import com.tencent.iot.model.msgfrag.sysnotice.SysNoticeInfo;

import java.util.List;

/** 系统通知页面：首屏、下拉刷新、加载更多、推送新通知；无数据时传 null。 */
public interface SysNoticeListener {
    void onFirstData(List<SysNoticeInfo> datas);

    void onPull2RefreshData(List<SysNoticeInfo> data);

    void onLoadMoreData(List<SysNoticeInfo> data);

    void onPushData(List<SysNoticeInfo> data);
}
