// Stand-in for the app's own backend, served through HostsServer: the smart-home CGIs on api.example
// (each account's devices, groups and scenes: query, discovery, group add/update/delete, device and
// scene rename; form posts with tinyId, A2, appId and data=JSON), the discovery also on
// skill-cloud.example, the hot-skills market on skills.example, the config service
// (api.example/api/config?key=...) and the short-connection config file
// (dl.example/myapp/app/conn_config.txt, the state's "connConfig"). Its starting state is the JSON
// file named by the system property "app.server.state", else the class path resource
// /app_server.json; start() loads it afresh.
package com.tencent.standin;

import com.tencent.device.JNICallCenter.TencentIMEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AppServer {
    private static JSONObject state;

    public static synchronized void start() {
        String path = System.getProperty("app.server.state");
        try (InputStream in = path != null ? new FileInputStream(path) : AppServer.class.getResourceAsStream("/app_server.json")) {
            state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException("app server state: " + e, e);
        }
        HostsServer.start();
        HostsServer.serve("api.example", AppServer::api);
        HostsServer.serve("skill-cloud.example", AppServer::api);
        HostsServer.serve("skills.example", AppServer::skills);
        HostsServer.serve("dl.example", r -> r.path.equals("/myapp/app/conn_config.txt") ? connConfig() : null);
    }

    private static synchronized String api(HostsServer.Request r) throws JSONException {
        if (r.path.equals("/api/config")) {
            JSONObject value = state.getJSONObject("config").optJSONObject(String.valueOf(r.params.get("key")));
            return (value == null ? answer(1, "no such key") : answer(0, null).put("data", value.toString())).toString();
        }
        if (!r.path.startsWith("/cgi-bin/app/")) return null;
        String tinyId = r.params.get("tinyId");
        if (tinyId == null || tinyId.equals("0") || r.params.getOrDefault("A2", "").isEmpty()) {
            return answer(-2, "not signed in").toString();
        }
        JSONObject home = state.getJSONObject("homes").optJSONObject(tinyId);
        if (home == null) {
            home = new JSONObject("{\"devices\":[],\"discoverable\":[],\"groups\":[],\"scenes\":[],\"nextGroup\":1}");
            state.getJSONObject("homes").put(tinyId, home);
        }
        JSONObject data = new JSONObject(r.params.getOrDefault("data", "{}"));
        switch (r.path.substring("/cgi-bin/app/".length())) {
            case "query_mydevicesandgroup":
                return answer(0, null).put("devices", home.get("devices")).put("groups", home.get("groups"))
                        .put("scenes", home.get("scenes")).toString();
            case "smarthome_discovery": {
                // The skills' clouds report the devices not yet listed; the sync ends with a push.
                JSONArray found = home.getJSONArray("discoverable");
                for (int i = 0; i < found.length(); i++) home.getJSONArray("devices").put(found.get(i));
                home.put("discoverable", new JSONArray());
                new Thread(() -> {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ignored) {
                    }
                    TencentIMEngine.onReceiveDiscoverSkill("{\"ret\":0,\"found\":" + found.length() + "}");
                }).start();
                return answer(0, null).toString();
            }
            case "add_mygroups": {
                JSONObject g = data.getJSONObject("groups");
                String refused = checkGroup(home, g);
                if (refused != null) return answer(2, refused).toString();
                String groupId = "group-" + home.getInt("nextGroup");
                home.put("nextGroup", home.getInt("nextGroup") + 1);
                home.getJSONArray("groups").put(new JSONObject().put("groupId", groupId)
                        .put("name", g.getString("name")).put("Ids", g.getJSONArray("Ids")));
                return answer(0, null).put("groupId", groupId).toString();
            }
            case "update_mygroups": {
                JSONArray list = data.getJSONArray("groups");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject g = list.getJSONObject(i);
                    JSONObject kept = find(home.getJSONArray("groups"), "groupId", g.optString("groupId"));
                    String refused = kept == null ? "no such group" : checkGroup(home, g);
                    if (refused != null) return answer(2, refused).toString();
                    kept.put("name", g.getString("name")).put("Ids", g.getJSONArray("Ids"));
                }
                return answer(0, null).toString();
            }
            case "delete_mygroups": {
                JSONArray ids = data.getJSONArray("groupIds");
                JSONArray groups = home.getJSONArray("groups");
                for (int i = 0; i < ids.length(); i++) {
                    if (find(groups, "groupId", ids.optString(i)) == null) return answer(2, "no such group").toString();
                }
                for (int i = 0; i < ids.length(); i++) groups.remove(index(groups, "groupId", ids.optString(i)));
                return answer(0, null).toString();
            }
            case "update_device": {
                JSONObject d = find(home.getJSONArray("devices"), "Id", data.optString("Id"));
                if (d == null) return answer(2, "no such device").toString();
                d.put("remarkName", data.optString("remarkName"));
                return answer(0, null).toString();
            }
            case "update_scene": {
                // A scene is named by its sceneId, which the rename sends as "Id".
                JSONObject s = find(home.getJSONArray("scenes"), "sceneId", data.optString("Id"));
                if (s == null || data.optString("remarkName").isEmpty()) return answer(2, "no such scene or empty name").toString();
                s.put("name", data.optString("remarkName"));
                return answer(0, null).toString();
            }
            default:
                return null;
        }
    }

    /** A group needs a name and only the account's own devices. */
    private static String checkGroup(JSONObject home, JSONObject g) throws JSONException {
        if (g.optString("name").isEmpty()) return "empty name";
        JSONArray ids = g.getJSONArray("Ids");
        for (int i = 0; i < ids.length(); i++) {
            if (find(home.getJSONArray("devices"), "Id", ids.optString(i)) == null) return "no such device " + ids.opt(i);
        }
        return null;
    }

    private static synchronized String connConfig() throws JSONException {
        return state.getJSONObject("connConfig").toString();
    }

    private static synchronized String skills(HostsServer.Request r) throws JSONException {
        if (!r.path.equals("/cgi-bin/market/query_hot_skills_market")) return null;
        JSONObject page = new JSONObject(r.params.getOrDefault("data", "{}"));
        int size = page.optInt("pageSize", 10), from = (page.optInt("pageNum", 1) - 1) * size;
        JSONArray all = state.getJSONArray("hotSkills"), digests = new JSONArray();
        for (int i = Math.max(from, 0); i < all.length() && i < from + size; i++) digests.put(all.get(i));
        return answer(0, null).put("total", all.length()).put("digests", digests).toString();
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        int i = index(list, key, value);
        return i < 0 ? null : list.getJSONObject(i);
    }

    private static int index(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) return i;
        }
        return -1;
    }

    private static JSONObject answer(int code, String msg) throws JSONException {
        JSONObject o = new JSONObject().put("code", code);
        return msg == null ? o : o.put("msg", msg);
    }
}
