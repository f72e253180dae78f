/*
 * Immutable holder of the decoded text, set once in the constructor.
 */
package unnamed;

/** 一次扫码的结果文本。 */
public class QrScanResult {
    private final String text;

    public QrScanResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
