// Stand-in for the state the device platform (reached through the device SDK's native libraries
// xplatform/txappsdk) keeps for one signed-in account: session, bound devices, products, binders,
// names, play lists, alarms, OTA answers, proxy-QQ switch, QQ friends. The starting state is read
// from the JSON file named by the system property "device.platform.state", else from the class
// path resource /device_platform.json. Answers go back through the Java callbacks the native side
// calls (TencentIMEngine.on*, ListenerHelper.on*), posted on the main looper like a native thread.
package com.tencent.device.shadows;

import android.os.Handler;
import android.os.Looper;

import com.tencent.device.JNICallCenter.AIAudioEngine;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.datadef.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class DevicePlatform {
    private static JSONObject state;
    private static final AtomicInteger seq = new AtomicInteger(100);

    private DevicePlatform() {
    }

    /** Drops the in-memory state; the next call reloads the starting file. */
    public static synchronized void reset() {
        state = null;
    }

    public static synchronized JSONObject state() {
        if (state == null) {
            String path = System.getProperty("device.platform.state");
            try (InputStream in = path != null ? new FileInputStream(path)
                    : DevicePlatform.class.getResourceAsStream("/device_platform.json")) {
                state = in == null ? new JSONObject() : new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException("device platform state: " + e, e);
            }
        }
        return state;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static int cookie() {
        return seq.incrementAndGet();
    }

    static long selfUin() {
        return state().optLong("selfUin");
    }

    /** Runs r later on the main looper, as the native side answers from its own thread. */
    static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Calls the static Java callback `name` of TencentIMEngine (private ones included). */
    static void callback(String name, Object... args) {
        for (Method m : TencentIMEngine.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length
                    && !Modifier.isNative(m.getModifiers())) {
                try {
                    m.setAccessible(true);
                    m.invoke(null, args);
                    return;
                } catch (Exception e) {
                    throw new RuntimeException(name, e);
                }
            }
        }
        throw new IllegalArgumentException("no callback " + name);
    }

    static void laterCallback(final String name, final Object... args) {
        later(() -> callback(name, args));
    }

    // ---- devices ----

    static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            put(o, key, a);
        }
        return a;
    }

    static JSONObject obj(JSONObject o, String key) {
        JSONObject a = o.optJSONObject(key);
        if (a == null) {
            a = new JSONObject();
            put(o, key, a);
        }
        return a;
    }

    static void put(JSONObject o, String key, Object v) {
        try {
            o.put(key, v);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static void remove(JSONArray a, JSONObject item) {
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == item) { a.remove(i); return; }
    }

    static JSONObject binder(JSONObject dev, long uin) {
        for (JSONObject b : list(arr(dev, "binders"))) if (b.optLong("uin") == uin) return b;
        return null;
    }

    /** Devices bound to this account, i.e. having the account among their binders. */
    static List<JSONObject> myDevices() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject d : list(arr(state(), "devices"))) if (binder(d, selfUin()) != null) l.add(d);
        return l;
    }

    static JSONObject deviceByDin(long din) {
        for (JSONObject d : list(arr(state(), "devices"))) if (din != 0 && d.optLong("din") == din) return d;
        return null;
    }

    static JSONObject deviceBySn(String sn, int pid) {
        for (JSONObject d : list(arr(state(), "devices"))) {
            if (d.optString("serialNum").equals(sn) && (pid == 0 || d.optInt("productId") == pid)) return d;
        }
        return null;
    }

    static JSONObject product(int pid) {
        for (JSONObject p : list(arr(state(), "products"))) if (p.optInt("productId") == pid) return p;
        return null;
    }

    static DeviceInfo toDeviceInfo(JSONObject d) {
        if (d == null) return null;
        DeviceInfo info = fill(new DeviceInfo(), d);
        JSONObject p = product(info.productId);
        if (p != null) info.productType = p.optInt("productType", info.productType);
        JSONObject me = binder(d, selfUin());
        info.isAdmin = me == null ? 0 : me.optInt("isAdmin");
        info.status = (short) (d.optBoolean("online", true) ? 1 : 0);
        info.userStatus = (short) (d.optBoolean("online", true) ? 10 : 20); // the app reads 10 online, 20 offline
        info.displayName = info.remark == null || info.remark.isEmpty() ? info.name : info.remark;
        return info;
    }

    static HashMap<Long, AIAudioEngine.UserInfo> userInfos(long din) {
        HashMap<Long, AIAudioEngine.UserInfo> map = new HashMap<>();
        JSONObject d = deviceByDin(din);
        if (d == null) return map;
        for (JSONObject b : list(arr(d, "binders"))) {
            AIAudioEngine.UserInfo u = new AIAudioEngine.UserInfo();
            u.mUin = b.optLong("uin");
            u.mIsAdmin = b.optInt("isAdmin");
            u.mNickName = b.optString("nickName");
            u.mImageUrl = b.optString("imageUrl");
            u.mTinyId = b.optLong("tinyId");
            map.put(u.mUin, u);
        }
        return map;
    }

    static HashMap<String, AIAudioEngine.NameUinBindInfo> names(long din) {
        HashMap<String, AIAudioEngine.NameUinBindInfo> map = new HashMap<>();
        JSONObject d = deviceByDin(din);
        if (d == null) return map;
        JSONObject names = obj(d, "names");
        for (java.util.Iterator<String> it = names.keys(); it.hasNext(); ) {
            String uin = it.next();
            map.put(uin, new AIAudioEngine.NameUinBindInfo(Long.parseLong(uin), names.optString(uin), 0));
        }
        return map;
    }

    /** The public fields of o (numbers, booleans, strings) as a JSON object, the inverse of fill. */
    static JSONObject toJson(Object o) {
        JSONObject j = new JSONObject();
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                Object v = f.get(o);
                if (v instanceof byte[]) v = new String((byte[]) v, StandardCharsets.UTF_8);
                if (v != null) put(j, f.getName(), v);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return j;
    }

    /** Copies the JSON keys that match public fields of o (numbers, booleans, strings, arrays). */
    static <T> T fill(T o, JSONObject j) {
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || !j.has(f.getName())) continue;
            Class<?> t = f.getType();
            String k = f.getName();
            try {
                if (t == int.class) f.setInt(o, j.optInt(k));
                else if (t == long.class) f.setLong(o, j.optLong(k));
                else if (t == short.class) f.setShort(o, (short) j.optInt(k));
                else if (t == boolean.class) f.setBoolean(o, j.optBoolean(k));
                else if (t == String.class) f.set(o, j.optString(k));
                else if (t == byte[].class) f.set(o, j.optString(k).getBytes(StandardCharsets.UTF_8));
                else if (t == int[].class || t == String[].class) {
                    JSONArray a = j.optJSONArray(k);
                    int n = a == null ? 0 : a.length();
                    Object v = java.lang.reflect.Array.newInstance(t.getComponentType(), n);
                    for (int i = 0; i < n; i++) {
                        java.lang.reflect.Array.set(v, i, t == int[].class ? (Object) a.optInt(i) : a.optString(i));
                    }
                    f.set(o, v);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return o;
    }
}
