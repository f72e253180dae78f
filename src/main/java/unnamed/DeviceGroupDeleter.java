/*
 * Asks the server to delete one device group and, on a response code of 0, tells
 * DeviceEventDispatcher the group is gone. The id is sent as a one-element groupIds array in a
 * data=<json> form body. An empty body, a parse failure or any other code leaves local state
 * untouched.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.iot.device.data.DeviceGroupModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGroupDeleter {
    public void deleteDeviceGroup(final DeviceGroupModel deviceGroup) {
        // Captured as final so the callback reports the id that was sent, even if the model's id
        // changes before the response arrives.
        final String groupId = deviceGroup.getGroupId();
        QLog.e("DeviceAddorDelPresenter", 2, "delDeviceGroupWithCGI groupId: " + groupId);
        try {
            JSONObject jRoot = new JSONObject();
            JSONArray jDevices = new JSONArray();
            jDevices.put(0, groupId);
            jRoot.put("groupIds", jDevices);
            String postStr = "data=" + jRoot.toString();
            QLog.e("DeviceAddorDelPresenter", 2, "DEL_GROUP_CGI: https://api.example/cgi-bin/app/delete_mygroups , post Str: " + postStr);
            DeviceCgiRequest.requestWithAuth("https://api.example/cgi-bin/app/delete_mygroups", postStr, new AsyncRequestUtil.ResultCallback() {
                @Override
                public void onResult(String body) {
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject json = new JSONObject(body);
                            QLog.e("DeviceAddorDelPresenter", 2, " post DEL_GROUP_CGI response: " + body);
                            // A missing code reads as -1, so its absence counts as failure.
                            if (json.optInt("code", -1) == 0) {
                                DeviceEventDispatcher.getInstance().onGroupRemoved(groupId);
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
