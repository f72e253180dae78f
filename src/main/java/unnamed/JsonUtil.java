/*
 * Converts JSON text to objects through one parser built once in the static initializer, and reads
 * single values from a JSON object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析器 {@link JsonUtil}
 */

public class JsonUtil {

    private static GsonParser parser;

    static {
        JsonConverterFactory factory = new JsonConverterFactory();
        factory.configure();
        parser = factory.build();
    }

    /**
     * 对象解析
     *
     * @param json
     * @param claz
     * @param <T>
     * @return
     */
    public static <T> T fromJson(String json, Class<T> claz) {
        return parser.fromJson(json, claz);
    }

    public static String getJsonValue(String jsonString, String key) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Returns null when the text is not a JSON object or the key is missing, since both
            // throw JSONException.
            jsonString = jsonObject.getString(key);
        } catch (JSONException e) {
            return null;
        }
        return jsonString;
    }

}
