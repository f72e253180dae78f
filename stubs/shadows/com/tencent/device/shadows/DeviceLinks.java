// Stand-in for the device SDK's part in giving a new device the Wi-Fi, kept in DevicePlatform's state:
// the sound link (the Wi-Fi name and password played as tones: announced through onVoiceLinkNotify
// "start" with the samples, "stop" once the device has heard them, and only then does the device join),
// the poll that a scan runs after a BLE or hotspot set-up (setApConfigMaxPollTime: the device is bound
// once it is online with the set-up token it gave out), and a scan by product alone, which finds a
// nearby unbound device of that product. The BLE peer is ShadowBlePeerScanner, the hotspot's set-up
// server DeviceSetupServer.
package com.tencent.device.shadows;

import static com.tencent.device.shadows.DevicePlatform.*;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

final class DeviceLinks {
    static final int RATE = 44100;
    private static int session;

    private DeviceLinks() {
    }

    /** The message (Wi-Fi name, a zero byte, password) as 20 ms tones, one of 16 pitches a half byte. */
    static short[] sound(byte[] ssid, byte[] pwd, int rate) {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write(ssid, 0, ssid.length);
        msg.write(0);
        msg.write(pwd, 0, pwd.length);
        byte[] m = msg.toByteArray();
        int per = rate / 50;
        short[] out = new short[2 * m.length * per];
        for (int i = 0; i < 2 * m.length; i++) {
            int nibble = (m[i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0xF;
            for (int k = 0; k < per; k++) {
                out[i * per + k] = (short) (12000 * Math.sin(2 * Math.PI * (1000 + 200 * nibble) * k / rate));
            }
        }
        return out;
    }

    /** Announces the sound; once it has played through, the device has heard it and joined runs. */
    static void soundLink(byte[] ssid, byte[] pwd, final Runnable joined) {
        final int s = ++session;
        short[] samples = sound(ssid, pwd, RATE);
        laterCallback("onVoiceLinkNotify", "start", samples);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (s != session) return;
            callback("onVoiceLinkNotify", "stop", null);
            joined.run();
        }, samples.length * 1000L / RATE);
    }

    static void stopSoundLink() {
        session++;
    }

    /** A fresh token the device gives out with its serial number when set up by BLE or hotspot. */
    static String setupToken(JSONObject d) {
        put(d, "setupToken", randomHex(8));
        return d.optString("setupToken");
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A device in set-up mode near the phone: not bound and not on a network. */
    static JSONObject nearby(int pid) {
        for (JSONObject d : list(arr(state(), "devices"))) {
            if (d.optInt("productId") == pid && arr(d, "binders").length() == 0 && !d.optBoolean("online")) return d;
        }
        return null;
    }

    static void pollFor(int seconds) {
        put(state(), "pollUntil", System.currentTimeMillis() + seconds * 1000L);
    }

    /**
     * The scan after a BLE or hotspot set-up (pid, serial number and token from the device): polls
     * each second until the device is online, then goes on as after a sound link (bound, config 3);
     * -7 with error 58 when the poll time is over. False when no such set-up is pending.
     */
    static boolean pollScan(final int pid, final String sn, final String token) {
        JSONObject d = deviceBySn(sn, pid);
        long until = state().optLong("pollUntil");
        if (until == 0 || d == null || !d.optString("setupToken").equals(token)) return false;
        if (d.optBoolean("online")) {
            state().remove("pollUntil");
            put(state(), "netConfigSn", sn);
            ShadowTencentIMEngine.wifiSet(pid, sn.getBytes());
        } else if (System.currentTimeMillis() < until) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> pollScan(pid, sn, token), 1000);
        } else {
            state().remove("pollUntil");
            laterCallback("onDeviceBindFlow", "SD_DEVICE_BIND_FLOW_SCAN", -7, 58, 0, 0L, 0L, false, "", sn, "");
        }
        return true;
    }
}
