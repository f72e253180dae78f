package unnamed;

import com.google.gson.stream.JsonWriter;

import java.io.Writer;

/** Writes the JSON tree as text (see {@link JsonStreams}). */
public class JsonStreamWriter extends JsonWriter {
    public JsonStreamWriter(Writer out) {
        super(out);
    }
}
