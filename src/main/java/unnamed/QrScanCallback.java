/*
 * Implementers receive text results and point lists through two separate methods.
 */
package unnamed;

import java.util.List;

/** 扫码回调：解出的二维码结果，以及预览帧中可能的定位点。 */
public interface QrScanCallback {
    void barcodeResult(QrScanResult result);

    void possibleResultPoints(List<ScanPoint> resultPoints);
}
