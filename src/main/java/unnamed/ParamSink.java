/*
 * Receives key and value pairs, one pair per put call.
 */
package unnamed;

public interface ParamSink {
    void put(String key, Object value);
}
