package unnamed;

/**
 * URL forms of the JS bridge. The page signals a queued message by loading "yy://__QUEUE_MESSAGE__/";
 * a return value comes back as "yy://return/{function}/{data}".
 */
public class BridgeUtil {
    public static final String OVERRIDE_SCHEMA = "yy://";
    public static final String RETURN_DATA = OVERRIDE_SCHEMA + "return/";
    public static final String JS_PREFIX = "javascript:XWJsBridge.";

    /** The page-side bridge, injected when a page has finished loading. */
    public static final String BRIDGE_JS = "javascript:(function(){if(window.XWJsBridge)return;"
            + "var q=[],h={},cbs={},uid=0,f=document.createElement('iframe');f.style.display='none';"
            + "document.documentElement.appendChild(f);"
            + "function s(m,cb){if(cb){var id='cb_'+(uid++)+'_'+Date.now();cbs[id]=cb;m.callbackId=id;}"
            + "if(m.data!==undefined&&typeof m.data!=='string')m.data=JSON.stringify(m.data);"
            + "q.push(m);f.src='yy://__QUEUE_MESSAGE__/';}"
            + "window.XWJsBridge={registerHandler:function(n,fn){h[n]=fn;},"
            + "callHandler:function(n,d,cb){s({handlerName:n,data:d},cb);},send:function(d,cb){s({data:d},cb);},"
            + "_fetchQueue:function(){var t=JSON.stringify(q);q=[];f.src='yy://return/_fetchQueue/'+encodeURIComponent(t);},"
            + "_handleMessageFromNative:function(t){var m=JSON.parse(t);if(m.responseId){var r=cbs[m.responseId];"
            + "if(r){r(m.responseData);delete cbs[m.responseId];}return;}"
            + "var cb=m.callbackId?function(d){s({responseId:m.callbackId,responseData:d});}:function(){};"
            + "var fn=m.handlerName?h[m.handlerName]:window.XWJsBridge.defaultHandler;if(fn)fn(m.data,cb);}};"
            + "var e=document.createEvent('Events');e.initEvent('XWJsBridgeReady');e.bridge=window.XWJsBridge;"
            + "document.dispatchEvent(e);})();";

    /** "javascript:XWJsBridge._fetchQueue();" gives "_fetchQueue". */
    public static String parseFunctionName(String jsUrl) {
        return jsUrl.replace(JS_PREFIX, "").replaceAll("\\(.*\\);", "");
    }

    /** "yy://return/_fetchQueue/[...]" gives "_fetchQueue". */
    public static String getFunctionFromReturnUrl(String url) {
        String rest = url.replace(RETURN_DATA, "");
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /** "yy://return/_fetchQueue/[...]" gives "[...]"; null when there is no data part. */
    public static String getDataFromReturnUrl(String url) {
        String rest = url.replace(RETURN_DATA, "");
        int slash = rest.indexOf('/');
        return slash < 0 ? null : rest.substring(slash + 1);
    }
}
