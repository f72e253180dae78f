/*
 * Runs the event bus across the processes of one app. init decides whether this process is the
 * main one, meaning its process name equals the package name. The main process wraps its local
 * EventHandler in a Messenger, while any other process swaps Messenger binders with it through the
 * provider's "transfer" call. sendEventMsg always delivers a copy locally through EventHandler and
 * EventController. The main process then forwards the message to every registered client, while a
 * client sends it to the main process and to the entries of its own client map. registerEvent and
 * unRegisterEvent reach a per-owner generated helper through reflection and a dynamic proxy.
 */
package android.lib_api.event;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.lib_api.ClassInfo;
import android.lib_api.EventLog;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventManager {

    private static final String TAG = "EventManager";

    private static EventManager instance = null;

    private EventController mEventController = null;

    private EventHandler mEventDispatcher = null;

    /**
     * In the main process this wraps the local handler; in a client it wraps the main process's
     * binder, or stays null if the exchange failed.
     */
    private Messenger serverMessenger;

    /**
     * Stays 0 outside the main process; sendEventMsg compares it with the current pid to choose
     * where to forward.
     */
    private int mainProcessId = 0;

    /**
     * Keyed by client pid and guarded by synchronizing on the map itself, including in the death
     * callback that removes a dead client.
     */
    private HashMap<Integer,Messenger> clientMessengerMap = new HashMap<>();

    private EventLog eventLog;

    private Context context;

    /**
     * 用于缓存查找过的ClassInfo
     */
    private Map<String,ClassInfo> classInfoMap = new HashMap<>();

    private EventManager() {
    }

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * 初始化消息总线
     * @param context
     */
    @TargetApi(18)
    public void init(Context context) {
        this.context = context;
        mEventController = EventController.getInstance();
        mEventDispatcher = EventHandler.getInstance(mEventController);
        int pid = android.os.Process.myPid();
        Log.e(TAG,"EventManager init pid: "+pid);
        // getProcessName returns "" when the process list is null or lacks this pid, in which case
        // this process is treated as a client.
        String mainProcessName = getProcessName(context,pid);
        if (mainProcessName.equals(context.getPackageName())){
            this.mainProcessId = pid;
            this.serverMessenger = new Messenger(this.mEventDispatcher);
        } else {
            Log.e(TAG,"EventManager init pid: "+pid+" ; getbinder from main process");
            Messenger myMessenger = new Messenger(this.mEventDispatcher);
            // The authority must match the one ServerContentProvider's matcher is set up with.
            Uri uri = Uri.parse("content://com.tencent.xiaowei.event.provider/#");
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
            try {
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putBinder("client_binder",myMessenger.getBinder());
                bundle.putInt("client_binder_id",pid);
                // If no provider was found, client is null, so this line throws into the catch and
                // serverMessenger stays null; sendToMain then retries init on a later send.
                android.os.Bundle result = client.call("transfer","",bundle);
                IBinder binder = result.getBinder("server_binder");
                // The death recipient only logs; serverMessenger is not cleared, so it is
                // sendToMain's isBinderAlive check that stops sends to a dead main process.
                if (binder != null && binder.isBinderAlive()) {
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            if (eventLog != null) {
                                eventLog.e(TAG,"main process die");
                            }
                        }
                    },0);
                    // Set only when the returned binder is alive; otherwise serverMessenger
                    // remains null.
                    this.serverMessenger = new Messenger(binder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (client != null) {
                    // Released in finally so the provider client is freed whether the exchange
                    // succeeds or throws.
                    client.release();
                }
            }
        }
    }

    public void setEventLog(EventLog eventLog) {
        this.eventLog = eventLog;
    }

    /**
     * 用于缓存查找过的ClassInfo 让反射不断调用
     * @param owner
     * @return
     */
    private ClassInfo getClassInfo(Object owner) {
        // The key adds the owner's identity hash in hex to the helper class name. For example,
        // class com.a.Main with identity hash 255 gives "com.a.Main$$HandleMsg@ff", so two
        // instances of one class get separate entries.
        String className = owner.getClass().getName()+"$$HandleMsg";
        String cacheKey = className + "@" + Integer.toHexString(System.identityHashCode(owner));
        ClassInfo classInfo = classInfoMap.get(cacheKey);
        if (classInfo != null) {
            return classInfo;
        } else {
            // On any failure, a ClassInfo with null fields is returned and not cached, so
            // registerEvent's use of clazz throws, the exception is caught there, and the next
            // call tries again.
            classInfo = new ClassInfo();
            try {
                Class classV = Class.forName(className);
                // The helper class needs a public constructor taking exactly the owner's runtime
                // class.
                Object objectV = classV.getConstructor(owner.getClass()).newInstance(owner);
                classInfo.clazz = classV;
                classInfo.object = objectV;
                classInfo.eventMsgHandler = new EventInvocationHandler(objectV);
                classInfoMap.put(cacheKey,classInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return classInfo;
    }

    /**
     * 注册事件
     * @param owner
     */
    public void registerEvent(Object owner) {
        ClassInfo classInfo = getClassInfo(owner);
        try {
            // The proxy implements every interface of the helper class and forwards calls to the
            // cached helper instance; the cast needs HandleMsgListener to be one of those
            // interfaces.
            HandleMsgListener listener = (HandleMsgListener) Proxy.newProxyInstance(
                    classInfo.clazz.getClassLoader(),classInfo.clazz.getInterfaces(),
                    classInfo.eventMsgHandler);
            listener.registerEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解绑事件
     * @param owner
     */
    public void unRegisterEvent(Object owner) {
        ClassInfo classInfo = getClassInfo(owner);
        try {
            HandleMsgListener listener = (HandleMsgListener) Proxy.newProxyInstance(
                    classInfo.clazz.getClassLoader(),classInfo.clazz.getInterfaces(),
                    classInfo.eventMsgHandler);
            listener.unRegisterEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the entry by value means a later registerEvent on the same owner builds a new
        // helper instance.
        classInfoMap.values().remove(classInfo);
    }

    /**
     * 发送消息
     * @param msg 消息内容
     */
    public void sendEventMsg(Message msg) {
        //判断是否是主进程
        int pid = android.os.Process.myPid();
        if (eventLog != null) {
            eventLog.e(TAG,"sendEventMsg pid: " + pid);
        }
        // A copy is queued locally because a Message given to a Handler belongs to its queue and
        // is recycled after dispatch, while msg is still needed for the sends below.
        mEventDispatcher.sendMessage(Message.obtain(msg));
        // 主进程在 init 时记下了自己的 pid（测试环境中 pid 可能为 0）
        if (mainProcessId == pid) {
            //主进程
            sendToAllClient(msg);
        } else {
            // Messages the main process receives through serverMessenger reach only its local
            // listeners, so the main process does not relay them on to other clients.
            sendToMain(msg);
            //不是主进程
            sendToOtherClient(pid,msg);
        }
    }

    /**
     * 其他进程通知主进程
     *
     * @param msg
     */
    private void sendToMain(Message msg) {
        // A client whose binder exchange failed retries init here on each send until
        // serverMessenger is obtained.
        if (serverMessenger == null && context != null) {
            init(context);
        }
        try {
            if (serverMessenger != null && serverMessenger.getBinder().isBinderAlive()) {
                if (eventLog != null) {
                    eventLog.e(TAG,"sendToMain success");
                }
                serverMessenger.send(msg);
            } else {
                if (eventLog != null) {
                    eventLog.e(TAG,"main server die");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if (eventLog != null) {
                eventLog.e(TAG,"sendToMain e: "+e.getMessage());
            }
        }
    }

    /**
     * 主进程通知其他进程
     *
     * @param msg
     */
    private void sendToAllClient(Message msg) {
        synchronized (clientMessengerMap) {
            // With no registered clients there is nothing to forward.
            if (clientMessengerMap.size() <= 0) {
                return;
            }
            Iterator<Map.Entry<Integer, Messenger>> iterator = clientMessengerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Messenger> entry = iterator.next();
                Messenger messenger = entry.getValue();
                // Dead entries are skipped but left in the map; the death recipient set in
                // setClientMessenger is what removes them.
                if (messenger != null && messenger.getBinder().isBinderAlive()) {
                    if (eventLog != null) {
                        eventLog.e(TAG,"sendToAllClient success");
                    }
                    try {
                        // A RemoteException from one client is caught per entry, so the loop
                        // continues with the remaining clients.
                        messenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        if (eventLog != null) {
                            eventLog.e(TAG,"sendToAllClient e: "+e.getMessage());
                        }
                    }
                } else {
                    if (eventLog != null) {
                        eventLog.e(TAG,"client server die");
                    }
                }
            }
        }
    }

    /**
     * 通知除指定进程外的其他客户进程
     *
     * @param msg
     */
    private void sendToOtherClient(int pid,Message msg) {
        synchronized (clientMessengerMap) {
        // Here the try encloses the whole loop, so a RemoteException from one client ends sending
        // to the clients after it.
        try {
            Iterator<Map.Entry<Integer, Messenger>> iterator = clientMessengerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Messenger> entry = iterator.next();
                int key = entry.getKey();
                // The sending process already delivered the message locally, so its own entry is
                // skipped.
                if (key == pid) {
                    continue;
                }
                if (eventLog != null) {
                    eventLog.e(TAG,"sendToOtherClient pid: "+pid);
                }
                Messenger messenger = entry.getValue();
                if (messenger != null && messenger.getBinder().isBinderAlive()) {
                    messenger.send(msg);
                } else {
                    if (eventLog != null) {
                        eventLog.e(TAG,"client server die");
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if (eventLog != null) {
                eventLog.e(TAG,"sendToOtherClient e: "+e.getMessage());
            }
        }
        }
    }

    /**
     * 获取消息
     * @return
     */
    public Message obtainMsg() {
        // Requires init to have run, since mEventDispatcher is set only there; the message comes
        // back targeted at that handler.
        Message msg = mEventDispatcher.obtainMessage();
        if (msg != null) {
            return msg;
        } else {
            return new Message();
        }
    }

    /**
     * 返回消息总线控制器
     * @return
     */
    public EventController getEventController() {
        return this.mEventController;
    }

    /**
     * 获取进程信息
     *
     * @return
     */
    private static String getProcessName(Context cxt, int pid) {
        String processName = "";
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return processName;
        }
        // Scans the whole list and keeps the name of the entry whose pid matches.
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName;
            }
        }
        return processName;
    }

    /**
     * 注册客户进程的messenger对象
     * @param pid 客户进程id
     * @param binder 客户进程messenger对象
     */
    public void setClientMessenger(final int pid,IBinder binder) {
        if (eventLog != null) {
            eventLog.e(TAG,"setClientMessenger pid: "+pid);
        }
        // A null or already dead binder is ignored, so that client receives nothing from this
        // process.
        if (binder != null && binder.isBinderAlive()) {
            if (eventLog != null) {
                eventLog.e(TAG,"setClientMessenger clientBinder is alive");
            }
            try {
                // When the client dies, its entry is removed by pid so that later sends skip it.
                binder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        if (eventLog != null) {
                            eventLog.e(TAG,"client dead pid: "+pid);
                        }
                        synchronized (clientMessengerMap) {
                            clientMessengerMap.remove(pid);
                        }
                    }
                },0);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (eventLog != null) {
                    eventLog.e(TAG,"setClientMessenger e: "+e.getMessage());
                }
            }
            synchronized (clientMessengerMap) {
                // put replaces any earlier Messenger for the same pid, for example when a client
                // process re-runs init.
                clientMessengerMap.put(pid,new Messenger(binder));
            }
        }
    }

    /**
     * Null in a client whose binder exchange failed, and also before init runs.
     */
    public Messenger getMainMessenger() {
        return this.serverMessenger;
    }
}
