/*
 * Dynamic-proxy handler that forwards every call on the proxy, with the same arguments, to the
 * wrapped object and returns its result. An exception from the target surfaces as
 * InvocationTargetException.
 */
package android.lib_api.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射处理器
 */
public class EventInvocationHandler implements InvocationHandler {

    private Object object;

    public EventInvocationHandler(Object object){
        this.object = object;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        return method.invoke(object,args);
    }
}
