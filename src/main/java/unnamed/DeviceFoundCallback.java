/*
 * Callback that receives the result of a device discovery, with din, bssid, result code, QR code
 * token and message.
 */
package unnamed;

public interface  DeviceFoundCallback {
    public void onDeviceFound(String din, String bssid, int result, String qrcodeToken, String msg);
}
