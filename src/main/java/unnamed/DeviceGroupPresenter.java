/*
 * Creates and edits device groups on the server and reports each success through
 * DeviceEventDispatcher. Both methods build a data=<json> form body from the group's name and its
 * devices' ids and send it with an authenticated request. On creation the server assigns the id,
 * which is written back into the same DeviceGroupModel before the dispatcher is told. An update
 * sends the existing id and passes the model on unchanged. Empty bodies, parse errors and non-zero
 * codes end without a dispatcher call.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGroupPresenter {

    /**
     * Unlike updateDeviceGroup, the body holds a single groups object rather than an array, and it
     * carries no groupId. A null or empty device list sends an empty Ids array.
     */
    public void addDeviceGroup(final DeviceGroupModel deviceGroup) {
        QLog.e("DeviceGroupPresenter", 2, "addDeviceGroupWithCGI groupId: " + deviceGroup.getGroupId());
        try {
            JSONObject jRoot = new JSONObject();
            JSONObject jGroups = new JSONObject();
            jGroups.put("name", deviceGroup.getGroupName());
            ArrayList<DeviceModel> devices = deviceGroup.getDevices();
            JSONArray jIds = new JSONArray();
            if (devices != null && devices.size() > 0) {
                for (int i = 0; i < devices.size(); i++) {
                    // Each id is placed at its matching index, so the array order follows
                    // getDevices.
                    jIds.put(i, devices.get(i).getId());
                }
            }
            jGroups.put("Ids", jIds);
            jRoot.put("groups", jGroups);
            String postStr = "data=" + jRoot.toString();
            QLog.e("DeviceGroupPresenter", 2, "ADD_GROUP_CGI: https://api.example/cgi-bin/app/add_mygroups , post Str: " + postStr);
            DeviceCgiRequest.requestWithAuth("https://api.example/cgi-bin/app/add_mygroups", postStr, new AsyncRequestUtil.ResultCallback() {
                @Override
                public void onResult(String body) {
                    QLog.e("DeviceGroupPresenter", 2, " post ADD_GROUP_CGI response: " + body);
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject json = new JSONObject(body);
                            // The server-assigned groupId is written into the caller's model
                            // before onGroupAdded, so listeners receive the group with its new id.
                            int code = json.optInt("code");
                            String groupId = json.optString("groupId");
                            if (code == 0) {
                                deviceGroup.setGroupId(groupId);
                                DeviceEventDispatcher.getInstance().onGroupAdded(deviceGroup);
                                QLog.e("DeviceGroupPresenter", 2, "add group success, update groupId: " + groupId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a one-element groups array whose entry carries the name, the device Ids and the
     * current groupId, so the model must already hold an id.
     */
    public void updateDeviceGroup(final DeviceGroupModel deviceGroup) {
        QLog.e("DeviceGroupPresenter", 2, "updateDeviceGroupWithCGI groupId: " + deviceGroup.getGroupId() + ",groupRemark: " + deviceGroup.getGroupName());
        JSONObject jRoot = new JSONObject();
        try {
            JSONArray jGroups = new JSONArray();
            JSONObject group = new JSONObject();
            group.put("name", deviceGroup.getGroupName());
            ArrayList<DeviceModel> devices = deviceGroup.getDevices();
            JSONArray jIds = new JSONArray();
            if (devices != null && devices.size() > 0) {
                for (int i = 0; i < devices.size(); i++) {
                    jIds.put(i, devices.get(i).getId());
                }
            }
            group.put("Ids", jIds);
            group.put("groupId", deviceGroup.getGroupId());
            jGroups.put(0, group);
            jRoot.put("groups", jGroups);
            String postStr = "data=" + jRoot.toString();
            QLog.e("DeviceGroupPresenter", 2, "UPDATE_GROUP_CGI: https://api.example/cgi-bin/app/update_mygroups , post Str: " + postStr);
            DeviceCgiRequest.requestWithAuth("https://api.example/cgi-bin/app/update_mygroups", postStr, new AsyncRequestUtil.ResultCallback() {
                @Override
                public void onResult(String body) {
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject json = new JSONObject(body);
                            QLog.e("DeviceGroupPresenter", 2, " post UPDATE_GROUP_CGI response: " + body);
                            if (json.optInt("code") == 0) {
                                // On success the same model object goes to listeners; nothing from
                                // the response is copied into it.
                                DeviceEventDispatcher.getInstance().onGroupUpdated(deviceGroup);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
