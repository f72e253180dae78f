/*
 * Single-method listener that receives the fetched name as a plain string.
 */
package unnamed;

/** 拉取产品信息得到的设备（产品）名称。 */
public interface ProductInfoListener {
    void onProductNameFetched(String deviceName);
}
