/*
 * Builds a DeviceandDeviceGroupAndScene from a JSON payload holding optional "devices", "groups"
 * and "scenes" arrays. Devices are parsed first because each group's "Ids" entries are resolved
 * against that finished device list through findDeviceById. As a result, groups hold the same
 * DeviceModel objects as the device list, not copies. The call yields null on empty input or on
 * any JSONException, so one malformed entry discards all three lists.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.data.DeviceandDeviceGroupAndScene;
import com.tencent.iot.device.data.SceneModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceJsonParser {

    private static String TAG = "DeviceJsonUtil";

    /**
     * Top-level arrays may be missing. Inside each entry, though, vocInstruct and ability
     * (devices), Ids (groups) and ability (scenes) are read with getJSONArray and must be present,
     * and every array element must be an object; otherwise the catch below returns null. Missing
     * string fields become "" through optString.
     */
    public static DeviceandDeviceGroupAndScene parseDeviceAndGroupAndScene(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            ArrayList<DeviceModel> devices = new ArrayList<>();
            ArrayList<DeviceGroupModel> groups = new ArrayList<>();
            ArrayList<SceneModel> scenes = new ArrayList<>();
            JSONObject data = new JSONObject(jsonString);
            // parse device
            JSONArray deviceList = data.optJSONArray("devices");
            if (deviceList != null) {
                int length = deviceList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject deviceJson = deviceList.getJSONObject(i);
                    // The JSON "Id" value is held in the local skillId and stored with setId,
                    // while the JSON "skillId" goes to setSkillId; group ids later match against
                    // getId, that is, against "Id".
                    String skillId = deviceJson.optString("Id");
                    String name = deviceJson.optString("name");
                    String skill_id = deviceJson.optString("skillId");
                    String deviceId = deviceJson.optString("deviceId");
                    String manufacture = deviceJson.optString("manufacture");
                    String icon = deviceJson.optString("icon");

                    JSONArray vocInstruct = deviceJson.getJSONArray("vocInstruct");
                    // Array items are read with optString, so a numeric entry such as 3 is stored
                    // as "3".
                    ArrayList<String> vocInstructList = new ArrayList<>();
                    int length1 = vocInstruct.length();
                    for (int j = 0; j < length1; j++) {
                        vocInstructList.add(vocInstruct.optString(j));
                    }
                    String remarkName = deviceJson.optString("remarkName");

                    JSONArray ability = deviceJson.getJSONArray("ability");
                    ArrayList<String> abilityList = new ArrayList<>();
                    int length2 = ability.length();
                    for (int k = 0; k < length2; k++) {
                        abilityList.add(ability.optString(k));
                    }
                    String details = deviceJson.optString("details");
                    String desc = deviceJson.optString("desc");
                    String version = deviceJson.optString("version");
                    String model = deviceJson.optString("model");
                    // JSON "manufacture" maps to setManufacturer, "icon" to setIconUrl, "details"
                    // to setAdditionalDetail and "model" to setModelName.
                    DeviceModel deviceModel = new DeviceModel();
                    deviceModel.setId(skillId);
                    deviceModel.setName(name);
                    deviceModel.setSkillId(skill_id);
                    deviceModel.setDeviceId(deviceId);
                    deviceModel.setManufacturer(manufacture);
                    deviceModel.setIconUrl(icon);
                    deviceModel.setVocInstruct(vocInstructList);
                    deviceModel.setRemarkName(remarkName);
                    deviceModel.setAbility(abilityList);
                    deviceModel.setAdditionalDetail(details);
                    deviceModel.setDesc(desc);
                    deviceModel.setVersion(version);
                    deviceModel.setModelName(model);
                    devices.add(deviceModel);
                }
            }

            // parse group
            JSONArray groupJsonArr = data.optJSONArray("groups");
            if (groupJsonArr != null) {
                int length = groupJsonArr.length();
                for (int i = 0; i < length; i++) {
                    DeviceGroupModel model = new DeviceGroupModel();
                    JSONObject groupJson = groupJsonArr.getJSONObject(i);
                    String name = groupJson.optString("name");
                    String groupId = groupJson.optString("groupId");
                    model.setGroupName(name);
                    model.setGroupId(groupId);

                    // Ids that match no parsed device are skipped, and a repeated id adds the same
                    // DeviceModel twice. With devices "a" and "b", Ids ["b", "x"] give a group
                    // holding only b.
                    ArrayList<DeviceModel> deviceGroupList = new ArrayList<>();
                    JSONArray ids = groupJson.getJSONArray("Ids");
                    int length2 = ids.length();
                    for (int j = 0; j < length2; j++) {
                        String id = ids.optString(j);
                        DeviceModel target_device = findDeviceById(id, devices);
                        if (target_device != null) {
                            deviceGroupList.add(target_device);
                        }
                    }
                    model.setDevices(deviceGroupList);
                    // 建组成功后如果不添加设备则默认不显示
                    if (deviceGroupList.size() > 0) {
                        groups.add(model);
                    }
                }
            }

            // parse scene
            JSONArray scenesJsonArr = data.optJSONArray("scenes");
            if (scenesJsonArr != null) {
                int length = scenesJsonArr.length();
                for (int i = 0; i < length; i++) {
                    SceneModel sceneModel = new SceneModel();
                    JSONObject sceneJson = scenesJsonArr.getJSONObject(i);
                    String name = sceneJson.optString("name");
                    String sceneId = sceneJson.optString("Id");
                    // The scene's "Id" becomes its id, while its "sceneId" value is stored as the
                    // description via setDesc.
                    String skill_id = sceneJson.optString("sceneId");
                    String icon = sceneJson.optString("icon");
                    sceneModel.setName(name);
                    sceneModel.setId(sceneId);
                    sceneModel.setDesc(skill_id);
                    sceneModel.setIconUrl(icon);

                    JSONArray ability = sceneJson.getJSONArray("ability");
                    ArrayList<String> abilityList = new ArrayList<>();
                    int length3 = ability.length();
                    for (int j = 0; j < length3; j++) {
                        abilityList.add(ability.optString(j));
                    }
                    sceneModel.setAbility(abilityList);
                    scenes.add(sceneModel);
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    SceneModel sceneModel = new SceneModel();
                    sceneModel.setName("回家" + i);
                    sceneModel.setId("123" + i);
                    ArrayList<String> abilityList = new ArrayList<>();
                    for (int j = 0; j < 3; j++) {
                        abilityList.add("回家模式" + j);
                    }
                    sceneModel.setAbility(abilityList);
                    scenes.add(sceneModel);
                }
            }
            // Each list keeps payload order, and devices or groups may be empty when their array
            // is absent or empty.
            return new DeviceandDeviceGroupAndScene(devices, groups, scenes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取设备列表中的对应标识的设备
     *
     * @param skillId skillId
     * @param list    设备列表
     * @return 对应的设备
     */
    private static DeviceModel findDeviceById(String skillId, ArrayList<DeviceModel> list) {
        // Linear scan that returns the first device whose getId equals the given id. A null list
        // or empty id returns null without scanning, and the cost grows with the device count for
        // every group id.
        if (list != null && !TextUtils.isEmpty(skillId)) {
            for (DeviceModel deviceModel : list) {
                if (skillId.equals(deviceModel.getId())) {
                    return deviceModel;
                }
            }
        }
        return null;
    }

}
