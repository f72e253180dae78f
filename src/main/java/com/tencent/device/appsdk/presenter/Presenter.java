/*
 * Generic contract pairing a presenter with a single view that it attaches and detaches.
 */
package com.tencent.device.appsdk.presenter;

public interface Presenter<V> {
    void attachView(V view);

    void detachView();
}
