/*
 * Holds one bridge message (handler name, callback id, payload, response payload, response id) and
 * converts between it and JSON. toJson writes one object, and parseMessages reads a JSON array
 * into a list of messages. A null field is left out of toJson's output, because put with a null
 * value removes the key. parseMessages turns a missing key back into null, so unset fields survive
 * the round trip as null. Every present field is read back through getString, whatever type toJson
 * wrote.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeMessage {

    private String handlerName;

    private String callbackId;

    private Object data;

    private Object responseData;

    private String responseId;

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * Returns null rather than throwing when a put fails with JSONException, so callers must check
     * the result.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callbackId", getCallbackId());
            jsonObject.put("data", getData());
            jsonObject.put("handlerName", getHandlerName());
            jsonObject.put("responseData",getResponseData());
            jsonObject.put("responseId", getResponseId());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A malformed array, a non-object element, or a value that getString rejects stops parsing
     * there. Messages built before that point are still returned, so the list may be partial or
     * empty but is never null.
     */
    public static List<BridgeMessage> parseMessages(String json) {
        List<BridgeMessage> messages = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int index = 0; index < array.length(); index++) {
                BridgeMessage message = new BridgeMessage();

                JSONObject object = array.getJSONObject(index);

                // has() is checked first because getString throws on a missing key; each absent
                // key becomes null.
                message.setHandlerName(object.has("handlerName") ? object.getString("handlerName") : null);
                message.setCallbackId(object.has("callbackId") ? object.getString("callbackId") : null);
                message.setResponseData(object.has("responseData") ? object.getString("responseData") : null);
                message.setResponseId(object.has("responseId") ? object.getString("responseId") : null);
                message.setData(object.has("data") ? object.getString("data") : null);

                messages.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messages;
    }
}
