/*
 * Bridges native code and page JavaScript in a WebView by exchanging BridgeMessage objects as
 * JSON. Outgoing calls pass from sendMessage through queueMessage to dispatchMessage, which either
 * buffers them in startupMessage or injects them as a javascript: URL that calls
 * XWJsBridge._handleMessageFromNative. Incoming calls are pulled by fetchQueueFromJs, which loads
 * XWJsBridge._fetchQueue and parks a callback in the callbacks map. Replies that handleCallback
 * receives are matched to pending callbacks by id. Each fetched message either completes a pending
 * native callback by its responseId or goes to the listeners and then to a registered or default
 * MessageHandler.
 */
package com.tencent.iot.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.tencent.device.QLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BridgeMessage;
import unnamed.BridgeUtil;
import unnamed.BridgeWebViewClient;
import unnamed.DefaultMessageHandler;
import unnamed.MessageHandler;
import unnamed.ParamSink;
import unnamed.ResponseCallback;
import unnamed.WeakObserverList;

/**
 * 可以直接调用javascript
 */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView {

    private final String tag = "BridgeWebView";
    /**
     * Incremented before each use, so the first callback id uses 1. The count keeps ids distinct
     * even when two are built in the same millisecond of thread time.
     */
    private long callbackCounter = 0;
    /**
     * Pending replies keyed by id. Keys are JAVA_CB_ ids from queueMessage and function names from
     * loadUrlWithCallback. An entry is removed once its reply has been delivered.
     */
    Map<String, ResponseCallback> callbacks = new HashMap<String, ResponseCallback>();
    /**
     * Native handlers by name, filled by registerHandler. An incoming message whose name has no
     * entry goes unhandled.
     */
    Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
    /**
     * Consulted only for incoming messages with an empty handler name. It can be replaced, or set
     * to null, through setDefaultHandler.
     */
    MessageHandler defaultHandler = new DefaultMessageHandler();
    /**
     * Every call fetched from JS is reported to these listeners as handler name plus data.
     */
    WeakObserverList<ParamSink> messageListeners = new WeakObserverList<ParamSink>();
    /**
     * While non-null, outgoing messages pile up here instead of being sent. Passing null to
     * setStartupMessage makes dispatchMessage send at once. getStartupMessage returns this same
     * list, not a copy.
     */
    private List<BridgeMessage> startupMessage = new ArrayList<BridgeMessage>();

    /**
     * Every constructor ends in init, so each way of creating the view gets the same settings and
     * bridge client.
     */
    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void addListener(ParamSink listener) {
        messageListeners.add(listener);
    }


    public List<BridgeMessage> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<BridgeMessage> startupMessage) {
        this.startupMessage = startupMessage;
    }

    public void setDefaultHandler(MessageHandler handler) {
        this.defaultHandler = handler;
    }

    /**
     * JavaScript must be enabled because every message in both directions travels through
     * javascript: URLs.
     */
    private void init() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.getSettings().setJavaScriptEnabled(true);
        // Page debugging is turned on only for debuggable builds on API 19 and later, where
        // setWebContentsDebuggingEnabled exists.
        if (Build.VERSION.SDK_INT >= 19) { //4.4
            if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // removeJavascriptInterface exists from API 11. Page script can no longer reach objects
        // under these three names.
        if (Build.VERSION.SDK_INT >= 11) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("console");
            removeJavascriptInterface("_nativeApi");
        }

        setWebViewClient(createWebViewClient());
    }


    /**
     * Subclasses may override this to supply their own client. Because init calls it from the
     * constructor, an override runs before the subclass's own fields are initialised.
     */
    protected BridgeWebViewClient createWebViewClient() {
        return new BridgeWebViewClient(this);
    }

    /**
     * 处理js返回的回调，按callbackId取出并执行对应的ResponseCallback
     *
     * @param message js返回的数据
     */
    public void handleCallback(String message) {
        // The id and the payload both come from the same reply string. A reply with an unknown id
        // is ignored. Removing the entry after respond means each id fires at most once.
        String callbackId = BridgeUtil.getFunctionFromReturnUrl(message);
        ResponseCallback callback = callbacks.get(callbackId);
        String responseData = BridgeUtil.getDataFromReturnUrl(message);
        if (callback != null) {
            callback.respond(responseData);
            callbacks.remove(callbackId);
            return;
        }
    }

    /**
     * 将native需要JavaScript的参数和JavaScript调用成功、失败的回调打包成BridgeMessage，插入startupMessage中或直接发送给JavaScript
     *
     * @param handlerName    需要调用的js 方法名
     * @param data           调用js方法需要传入的参数
     * @param responseCallback JavaScript调用成功、失败的回调wrapper，当JS有返回内容的时候回调
     */
    private void queueMessage(String handlerName, Object data, ResponseCallback responseCallback) {
        BridgeMessage message = new BridgeMessage();
        message.setData(data);

        // 生成js调用成功、失败的回调id，插入callbacks，并写入message
        if (responseCallback != null) {
            // The id format is JAVA_CB_<count>_<thread time ms>. For example, the third callback
            // at 1500 ms of thread CPU time gets JAVA_CB_3_1500.
            String callbackId = String.format("JAVA_CB_%s", ++callbackCounter + "_" + SystemClock.currentThreadTimeMillis());
            callbacks.put(callbackId, responseCallback);
            message.setCallbackId(callbackId);
        }

        // A null or empty name leaves the handler name unset on the message.
        if (!TextUtils.isEmpty(handlerName)) {
            message.setHandlerName(handlerName);
        }
        dispatchMessage(message);
    }

    /**
     * Used both for new calls and for replies to JS, so both wait in startupMessage while it is
     * non-null.
     */
    private void dispatchMessage(BridgeMessage message) {
        if (startupMessage != null) {
            startupMessage.add(message);
        } else {
            sendToJavaScript(message);
        }
    }

    public void sendToJavaScript(BridgeMessage message) {
        String messageStr = message.toJson();
        //escape special characters for json string
        messageStr = messageStr.replaceAll("\\\\", "\\\\\\\\");
        messageStr = messageStr.replaceAll("\"", "\\\\\"");
        messageStr = messageStr.replaceAll("'", "\\\\'");
        messageStr = messageStr.replaceAll("\n", "\\\\\n");
        messageStr = messageStr.replaceAll("\r", "\\\\\r");
        messageStr = messageStr.replaceAll("\f", "\\\\\f");
        final String javascriptCommand = String.format("javascript:XWJsBridge._handleMessageFromNative('%s');", messageStr);
        // WebView calls belong on the UI thread. Calls from any other thread are posted to the
        // view's queue, which keeps their order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.loadUrl(javascriptCommand);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(javascriptCommand);
                }
            });
        }
    }

    /**
     * 获取JavaScript队列中保存的事件，取出需要调用的方法，并调用相关hander
     */
    public void fetchQueueFromJs() {
        // Called off the main thread, this method does nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // 发送获取JavaScript队列请求(即获取JavaScript中存储的Java层方法调用请求)
            this.loadUrlWithCallback("javascript:XWJsBridge._fetchQueue();", new ResponseCallback() {

                @Override
                public void respond(Object queue) {
                    List<BridgeMessage> list;
                    // The reply is cast to String and parsed. Any exception, including a reply
                    // that is not a String, drops the whole batch.
                    try {
                        list = BridgeMessage.parseMessages((String)queue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (list == null || list.size() == 0) {
                        return;
                    }

                    for (int i = 0; i < list.size(); i++) {
                        final BridgeMessage message = list.get(i);
                        String callbackResponseId = message.getResponseId();

                        // JavaScript层正在向Java层发送Callback响应
                        // 客户端已经调用过BridgeWebView.sendMessage()方法，并保存了ResponseCallback
                        Log.e("BridgeWebView", "RCVD: " + message.toJson());
                        // A responseId marks JS answering a message that native sent earlier with
                        // a callback. The saved callback gets the response data and is then
                        // removed.
                        if (!TextUtils.isEmpty(callbackResponseId)) {
                            callbacks.get(callbackResponseId).respond(message.getResponseData());
                            callbacks.remove(callbackResponseId);
                        } else {
                            ResponseCallback responseCallback;
                            // 如果有CallbackId，当JavaScript有返回结果时调用
                            final String callbackId = message.getCallbackId();
                            // 客户端并没有调用过sendMessage方法，但JavaScript认为客户端需要调用回调函数
                            if (!TextUtils.isEmpty(callbackId)) {
                                // Wraps the callbackId from JS, so the handler's answer goes back
                                // as a new message whose responseId is that id. It travels through
                                // dispatchMessage and is buffered if startupMessage is still set.
                                responseCallback = new ResponseCallback() {
                                    @Override
                                    public void respond(Object data) {
                                        BridgeMessage responseMsg = new BridgeMessage();
                                        responseMsg.setResponseId(callbackId);
                                        responseMsg.setResponseData(data);
                                        dispatchMessage(responseMsg);
                                    }
                                };
                                // 如果没有CallbackId表示JavaScript自身执行完毕，无需返回给客户端
                            } else {
                                // A no-op callback means a handler always receives a non-null
                                // callback and can call respond without checking.
                                responseCallback = new ResponseCallback() {
                                    @Override
                                    public void respond(Object data) {
                                        // do nothing
                                    }
                                };
                            }

                            QLog.d("WebJsHookListener", "js call HandlerName = "
                                    + message.getHandlerName() + " Data = " + message.getData());

                            // Listeners are told about each call before any handler runs, even
                            // when no handler matches.
                            messageListeners.notifyListeners(new WeakObserverList.Notifier() {
                                public void onNotify(Object observer) {
                                    ParamSink listener = (ParamSink)observer;
                                    listener.put(message.getHandlerName(), message.getData());
                                }
                            });

                            // A named message with no registered handler is skipped. Only an
                            // unnamed message falls back to defaultHandler.
                            MessageHandler handler = null;
                            if (!TextUtils.isEmpty(message.getHandlerName())) {
                                handler = handlers.get(message.getHandlerName());
                            } else {
                                handler = defaultHandler;
                            }

                            if (handler != null) {
                                handler.handle(message.getData(), responseCallback);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The callback is keyed by BridgeUtil.parseFunctionName(jsUrl), so the reply must carry that
     * name as its id to be found. Calling again with the same URL, as each fetchQueueFromJs does,
     * replaces any callback still pending under that key.
     */
    public void loadUrlWithCallback(String jsUrl, ResponseCallback returnCallback) {
        this.loadUrl(jsUrl);
        callbacks.put(BridgeUtil.parseFunctionName(jsUrl), returnCallback);
    }

    /**
     * 注册客户端处理程序(即Native方法)，JavaScript可以通过handlerName进行调用，调用时需要传递一个本地消息处理回调。<br />
     *
     * @param handlerName
     *            注册的客户端处理程序名称
     * @param handler
     *            处理该名称消息的处理程序，为null时不注册
     */
    public void registerHandler(String handlerName, MessageHandler handler) {
        // A null handler is ignored and leaves any existing entry in place. Registering a name
        // again replaces its handler.
        if (handler != null) {
            handlers.put(handlerName, handler);
        }

    }

    /**
     * 向JavaScript发送消息
     *
     * @param handlerName    需要调用的js 方法名
     * @param data           调用js方法需要传入的参数
     * @param responseCallback JavaScript调用成功、失败的回调wrapper，当JS有返回内容的时候回调
     */
    public void sendMessage(String handlerName, Object data, final ResponseCallback responseCallback) {
        // With a null callback no callback id is attached, so JS has nothing to reply to.
        queueMessage(handlerName, data, responseCallback);
    }

    /**
     * 向JavaScript发送消息
     *
     * @param handlerName    需要调用的js 方法名
     */
    public void sendMessage(String handlerName) {
        // These overloads send with no callback, and in the first one with no data.
        this.sendMessage(handlerName, null, null);
    }

    /**
     * 向JavaScript发送消息
     *
     * @param handlerName    需要调用的js 方法名
     * @param data           调用js方法需要传入的参数
     */
    public void sendMessage(String handlerName, Object data) {
        this.sendMessage(handlerName, data, null);
    }
}
