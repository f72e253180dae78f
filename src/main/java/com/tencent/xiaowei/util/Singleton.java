package com.tencent.xiaowei.util;

/**
 * 延迟创建的单例持有者：第一次 getInstance 时调用 createInstance
 */
public abstract class Singleton<T> {

    private volatile T instance;

    protected abstract T createInstance();

    public final T getInstance() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = createInstance();
                }
            }
        }
        return instance;
    }
}
