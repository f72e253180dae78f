package unnamed;

/**
 * Binder list screen driven by BindAddPresenter.
 */
public interface BindView {
    /** The first friend list arrived. */
    void onFriendsLoaded();

    /** A binder's nickname was changed. */
    void onNicknameUpdated();

    /** The binder list changed. */
    void onDataChanged();
}
