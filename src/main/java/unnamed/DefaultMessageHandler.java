/*
 * Fallback handler that ignores the message and, when given a callback, answers with a fixed
 * string.
 */
package unnamed;

public class DefaultMessageHandler implements MessageHandler {

    String name = "DefaultHandler";

    @Override
    public void handle(Object msg, ResponseCallback bridgeResponse) {
        if (bridgeResponse != null) {
            bridgeResponse.respond("DefaultHandler response data");
        }
    }
}
