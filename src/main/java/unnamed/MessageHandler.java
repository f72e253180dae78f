/*
 * Handles one incoming message and may answer through the given callback.
 */
package unnamed;

public interface MessageHandler {
    void handle(Object o,ResponseCallback responseCallback);
}
