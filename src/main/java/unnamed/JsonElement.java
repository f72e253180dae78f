/*
 * Abstract base of a JSON tree node. The is* checks are instanceof tests against JsonArray,
 * JsonObject, JsonPrimitive and EmptyMarker, the last standing for JSON null. The three node casts
 * throw IllegalStateException on the wrong kind. Every scalar getAs* throws
 * UnsupportedOperationException here, so only subclasses that override them return values.
 * toString serializes the node through JsonStreams.write.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonElement {
    public boolean isJsonArray() {
        return this instanceof JsonArray;
    }

    public boolean isJsonObject() {
        return this instanceof JsonObject;
    }

    public boolean isJsonPrimitive() {
        return this instanceof JsonPrimitive;
    }

    public boolean isJsonNull() {
        return this instanceof EmptyMarker;
    }

    public JsonObject getAsJsonObject() {
        if (isJsonObject()) {
            return (JsonObject) this;
        }
        // The message embeds toString, so building it serializes the whole node.
        throw new IllegalStateException("Not a JSON Object: " +this);
    }

    public JsonArray getAsJsonArray() {
        if (isJsonArray()) {
            return (JsonArray) this;
        }
        throw new IllegalStateException("This is not a JSON Array.");
    }

    public JsonPrimitive getAsJsonPrimitive() {
        if (isJsonPrimitive()) {
            return (JsonPrimitive) this;
        }
        throw new IllegalStateException("This is not a JSON Primitive.");
    }

    public boolean getAsBoolean() {
        // The message is the runtime class's simple name, for example "JsonObject" when that
        // subclass does not override this method.
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    /**
     * Package-private boxed variant, also unsupported unless overridden.
     */
    Boolean getAsBooleanWrapper() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public Number getAsNumber() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public String getAsString() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public double getAsDouble() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public long getAsLong() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public int getAsInt() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    @Override
    public String toString() {
        // Output goes to an in-memory StringWriter, which throws no IOException itself, so one
        // reaching the catch is treated as impossible and rethrown as AssertionError.
        try {
            StringWriter stringWriter = new StringWriter();
            JsonStreamWriter jsonWriter = new JsonStreamWriter(stringWriter);
            jsonWriter.setLenient(true);
            JsonStreams.write(this, jsonWriter);
            return stringWriter.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
