/*
 * Caches, for one owner object, the generated helper class, its instance and the invocation
 * handler wrapping that instance.
 */
package android.lib_api;

import android.lib_api.event.EventInvocationHandler;

/**
 * 用于缓存已经用过的class class存储,object对象,eventMsgHandler反射对象
 */
public class ClassInfo {

    public Class clazz;

    public Object object;

    //用于反射代理
    public EventInvocationHandler eventMsgHandler;

}
