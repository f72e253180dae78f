/*
 * Callback that RenewA2Presenter.notifyRenewA2 invokes on each registered listener.
 */
package unnamed;

public interface RenewA2Listener {

    void onRenewA2();
}
