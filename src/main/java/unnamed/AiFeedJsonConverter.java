/*
 * Turns assistant feed records into org.json arrays that share one key set, taking either SDK feed
 * objects (AIFeedInfo) or stored AIItem entities. Each public method walks its input, converts
 * each element with the matching private helper and stores the result at the same index of a new
 * JSONArray. Both helpers write the same keys, including a nested slotInfo object, but fill them
 * differently. Feed objects get pid and deviceName from a device lookup by din and carry slot data
 * as objects. AIItem supplies those values itself and keeps its slot data as a JSON string that is
 * parsed with GsonParser.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.device.appsdk.AIFeedInfo;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.info.TXAIIntentSlotInfo;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.model.entity.AIItem;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiFeedJsonConverter  {

    /**
     * Returns null for a null record or when any put throws, so callers get either a complete
     * object or nothing.
     */
    private static JSONObject feedInfoToJson(AIFeedInfo aiFeedInfo) {
        if (aiFeedInfo != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("questionStr", aiFeedInfo.questionStr);
                json.put("questionUrl", aiFeedInfo.questionUrl);
                json.put("answerStr", aiFeedInfo.answerStr);
                // din is written as its decimal string, so 12345 becomes "12345" rather than a
                // JSON number.
                json.put("din", String.valueOf(aiFeedInfo.din));
                // pid and deviceName are added only when TDAppsdk returns device info for this
                // din; otherwise both keys are absent, not null.
                DeviceInfo deviceInfo = TDAppsdk.getDeviceInfo(aiFeedInfo.din);
                if(deviceInfo != null){
                    // The stored pid is whatever updatePidIfEarphoConn returns for productId, not
                    // productId itself.
                    json.put("pid", VirSpeakerIPCUtil.updatePidIfEarphoConn(deviceInfo.productId));
                    json.put("deviceName", CommonApplication.getDeviceDisplayName(deviceInfo));
                }
                json.put("timestamp", aiFeedInfo.timestamp);
                json.put("sessionId", aiFeedInfo.sessionId);
                json.put("appName", aiFeedInfo.appName);
                json.put("appId", aiFeedInfo.appId);
                json.put("intentName", aiFeedInfo.intentName);
                // The byte buffer is decoded with the platform default charset.
                json.put("extendBuf", new String(aiFeedInfo.extendBuf));
                json.put("feedType", aiFeedInfo.feedType);
                json.put("appType", aiFeedInfo.appType);
                json.put("picUrl", aiFeedInfo.picUrl);
                json.put("redirectUrl", aiFeedInfo.redirectUrl);
                // slotInfo is always written. It stays {} when there is no intent slot info, and
                // slotArr is [] when slotInfoArr is null or empty; two slots give two objects in
                // array order.
                JSONObject jsonInfo = new JSONObject();
                if (aiFeedInfo.mIntentSlotInfo != null) {
                    jsonInfo.put("intentName", aiFeedInfo.mIntentSlotInfo.intentName);
                    jsonInfo.put("confirmStatus", aiFeedInfo.mIntentSlotInfo.confirmStatus);
                    JSONArray jsonArray = new JSONArray();
                    if (aiFeedInfo.mIntentSlotInfo.slotInfoArr != null && aiFeedInfo.mIntentSlotInfo.slotInfoArr.length > 0) {
                        int len = aiFeedInfo.mIntentSlotInfo.slotInfoArr.length;
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("slotName", aiFeedInfo.mIntentSlotInfo.slotInfoArr[i].slotName);
                            jsonObj.put("slotValue", aiFeedInfo.mIntentSlotInfo.slotInfoArr[i].slotValue);
                            jsonObj.put("confirmStatus", aiFeedInfo.mIntentSlotInfo.slotInfoArr[i].confirmStatus);
                            jsonArray.put(jsonObj);
                        }
                    }
                    jsonInfo.put("slotArr", jsonArray);
                }
                json.put("slotInfo", jsonInfo);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Null input gives null, and an empty array gives an empty JSONArray. Null records or failed
     * conversions become JSON null at their own index, so [a, null, b] yields three entries with
     * the middle one null and positions stay aligned with the input.
     */
    public static JSONArray feedInfosToJson(AIFeedInfo[] aiFeedInfoList) {
        if (aiFeedInfoList != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < aiFeedInfoList.length; i++) {
                try {
                    jsonArray.put(i, feedInfoToJson(aiFeedInfoList[i]));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonArray;
        }
        return null;
    }

    /**
     * Builds the same key set as feedInfoToJson from an AIItem. Title, titleUrl and content fill
     * questionStr, questionUrl and answerStr, and pid and deviceName are always written from the
     * item's own fields instead of a device lookup.
     */
    private static JSONObject aiItemToJson(AIItem aiItem) {
        if (aiItem != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("questionStr", aiItem.getTitle());
                json.put("questionUrl", aiItem.getTitleUrl());
                json.put("answerStr", aiItem.getContent());
                json.put("din", String.valueOf(aiItem.getDin()));
                json.put("pid", aiItem.getPid());
                json.put("deviceName", aiItem.getProName());
                json.put("timestamp", aiItem.getTimestamp());
                json.put("sessionId", aiItem.getSessionID());
                json.put("appName", aiItem.getAppName());
                json.put("appId", aiItem.getAppId());
                json.put("intentName", aiItem.getIntentName());
                json.put("extendBuf", aiItem.getExtendBuf());
                json.put("feedType", aiItem.getFeedType());
                json.put("appType", aiItem.getAppType());
                json.put("picUrl", aiItem.getPicUrl());
                json.put("redirectUrl", aiItem.getRedirectUrl());
                JSONObject jsonInfo = new JSONObject();


                // Slot data arrives as a JSON string; a null or empty string leaves slotInfo as
                // {}.
                String intentSlotJson = aiItem.getIntentSlotJson();
                if(!TextUtils.isEmpty(intentSlotJson)){

                    // A null parse result also leaves slotInfo empty; otherwise the output has the
                    // same intentName, confirmStatus and slotArr shape as the feed-info version.
                    TXAIIntentSlotInfo aiIntentSlotInfo = new GsonParser().fromJson(intentSlotJson, TXAIIntentSlotInfo.class);
                    if (aiIntentSlotInfo != null) {
                        jsonInfo.put("intentName", aiIntentSlotInfo.intentName);
                        jsonInfo.put("confirmStatus", aiIntentSlotInfo.confirmStatus);
                        JSONArray jsonArray = new JSONArray();
                        if (aiIntentSlotInfo.slotInfoArr != null && aiIntentSlotInfo.slotInfoArr.length > 0) {
                            int len = aiIntentSlotInfo.slotInfoArr.length;
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("slotName", aiIntentSlotInfo.slotInfoArr[i].slotName);
                                jsonObj.put("slotValue", aiIntentSlotInfo.slotInfoArr[i].slotValue);
                                jsonObj.put("confirmStatus", aiIntentSlotInfo.slotInfoArr[i].confirmStatus);
                                jsonArray.put(jsonObj);
                            }
                        }
                        jsonInfo.put("slotArr", jsonArray);
                    }
                }
                json.put("slotInfo", jsonInfo);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Same contract as feedInfosToJson: a null list gives null, and each item lands at its list
     * index, as JSON null where the item or its conversion is null.
     */
    public static JSONArray aiItemsToJson(List<? extends AIItem> aiItems) {
        if (aiItems != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < aiItems.size(); i++) {
                try {
                    jsonArray.put(i, aiItemToJson(aiItems.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonArray;
        }
        return null;
    }
}
