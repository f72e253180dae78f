package unnamed;

import java.io.IOException;
import java.util.Map;

/** Writes a {@link JsonElement} tree to a {@link JsonStreamWriter}. */
public final class JsonStreams {
    private JsonStreams() {
    }

    public static void write(JsonElement element, JsonStreamWriter writer) throws IOException {
        if (element == null || element.isJsonNull()) {
            writer.nullValue();
        } else if (element.isJsonPrimitive()) {
            JsonPrimitive p = element.getAsJsonPrimitive();
            if (p.isNumber()) {
                writer.value(p.getAsNumber());
            } else if (p.isBoolean()) {
                writer.value(p.getAsBoolean());
            } else {
                writer.value(p.getAsString());
            }
        } else if (element.isJsonArray()) {
            writer.beginArray();
            for (JsonElement e : element.getAsJsonArray()) {
                write(e, writer);
            }
            writer.endArray();
        } else {
            writer.beginObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().getEntries()) {
                writer.name(e.getKey());
                write(e.getValue(), writer);
            }
            writer.endObject();
        }
    }
}
