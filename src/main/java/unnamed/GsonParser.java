package unnamed;

import com.google.gson.Gson;

/** Object ⇄ JSON text conversion over Gson; also converts a {@link JsonElement} tree. */
public class GsonParser {
    private final Gson gson;

    public GsonParser() {
        this(new Gson());
    }

    GsonParser(Gson gson) {
        this.gson = gson;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(JsonElement json, Class<T> classOfT) {
        return json == null ? null : gson.fromJson(json.toString(), classOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
