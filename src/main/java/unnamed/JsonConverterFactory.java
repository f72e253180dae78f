package unnamed;

import com.google.gson.GsonBuilder;

/** Builds the shared {@link GsonParser}: configure() first, then build(). */
public class JsonConverterFactory {
    private final GsonBuilder builder = new GsonBuilder();

    public JsonConverterFactory configure() {
        builder.disableHtmlEscaping();
        return this;
    }

    public GsonParser build() {
        return new GsonParser(builder.create());
    }
}
