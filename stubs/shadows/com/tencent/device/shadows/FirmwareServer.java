// Stand-in for the device platform's firmware download host (ota.example, served through HostsServer):
// GET of a product's OTA package url, as its "ota" entry in DevicePlatform's state names it, answers that
// package: pkgSize bytes made from the entry (a generator seeded with its url and version), so the same
// entry always gives the same package. Any other path is refused (404).
package com.tencent.device.shadows;

import static com.tencent.device.shadows.DevicePlatform.*;

import com.tencent.standin.HostsServer;

import org.json.JSONObject;

import java.util.Random;

public final class FirmwareServer {
    private FirmwareServer() {
    }

    public static void start() {
        HostsServer.start();
        HostsServer.serve("ota.example", FirmwareServer::handle);
    }

    private static byte[] handle(HostsServer.Request r) {
        String url = "https://" + r.host + r.path;
        JSONObject ota = null;
        synchronized (DevicePlatform.class) {
            for (JSONObject p : list(arr(state(), "products"))) {
                JSONObject o = p.optJSONObject("ota");
                if (o != null && o.optString("url").equals(url)) ota = o;
            }
        }
        if (ota == null) return null;
        byte[] pkg = new byte[(int) ota.optLong("pkgSize")];
        new Random((url + "#" + ota.optInt("version")).hashCode()).nextBytes(pkg);
        return pkg;
    }
}
