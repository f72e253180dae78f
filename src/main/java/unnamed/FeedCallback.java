package unnamed;

/** MainPresenter 通知首页（FeedFragment）。 */
public interface FeedCallback {
    void onFeedReload();

    void showPrivacyDialog();

    void onUnreadCountChanged(int unreadCount);

    void showVersionIncompatibleDialog();

    void gotoSysNoticeIfPending(boolean isNeedGotoSysNotice);
}
