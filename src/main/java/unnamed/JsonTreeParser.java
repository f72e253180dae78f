package unnamed;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * A parser to parse Json into a parse tree of {@link JsonElement}s
 */
public final class JsonTreeParser {
	
	public JsonElement parse(String json) {
		return parse(new StringReader(json));
	}

	/**
	 * Returns the next value from the JSON stream as a parse tree.
	 *
	 * @throws JsonParseException if there is an IOException or if the specified
	 * text is not valid JSON
	 */
	 public JsonElement parse(Reader json) {
		// Reader failures come out as Gson's unchecked exceptions: malformed or non-numeric input
		// as JsonSyntaxException, other I/O as JsonIOException.
		try {
			JsonReader jsonReader = new JsonReader(json);
			JsonElement element = parse(jsonReader);
			// Trailing content after the first value is rejected, except when that value is a JSON
			// null.
			if (!element.isJsonNull() && jsonReader.peek() != JsonToken.END_DOCUMENT) {
				throw new JsonSyntaxException("Did not consume the entire document.");
			}
			return element;
		} catch (MalformedJsonException e) {
			throw new JsonSyntaxException(e);
		} catch (IOException e) {
			throw new JsonIOException(e);
		} catch (NumberFormatException e) {
			throw new JsonSyntaxException(e);
		}
	}

	 public JsonElement parse(JsonReader reader) {
		boolean lenient = reader.isLenient();
		// Parses leniently whatever the caller set; the finally block restores the caller's flag
		// even when parsing fails.
		reader.setLenient(true);
		try {
			return JsonElementAdapter.read(reader);
		} catch (StackOverflowError e) {
			// Very deep nesting or huge input surfaces as JsonParseException instead of an Error.
			throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json", e);
		} catch (OutOfMemoryError e) {
			throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json", e);
		} finally {
			reader.setLenient(lenient);
		}
	}
}
