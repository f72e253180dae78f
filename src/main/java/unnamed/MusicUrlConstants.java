/*
 * Shared constants: link prefixes that other code compares opened or scanned links against, and
 * the keys under which pages pass product and device values in Intent extras.
 */
package unnamed;

/**
 * 常用链接前缀与页面间传递的 extra 键。
 */
public class MusicUrlConstants {
    /** 音乐（含付费音乐）页面的链接前缀，这类链接交给 CommonPresenter.openLinkAccountWeb 打开。 */
    public static final String MUSIC_URL_PREFIX = "https://music.example/";
    /** 扫码得到的第三方账号关联页面。 */
    public static final String linkAccountUrlPrefix = "https://vendor.example/";
    /** 应用内部链接（扫码时不当作网页打开）。 */
    public static final String internalUrlPrefix = "https://app.example/";
    /** 可以在应用内网页中打开的链接。 */
    public static final String internalWebUrlPrefix = "https://assistant.example/";

    /**
     * Only the key strings matter here; a page reading one of these extras must use the same
     * constant the sender wrote it with.
     */
    public static final String EXTRA_PRODUCT_ID = "extra_product_id";
    public static final String EXTRA_PRODUCT_TYPE = "extra_product_type";
    public static final String EXTRA_DEVICE_NAME = "extra_device_name";
    public static final String EXTRA_DEVICE_INFO = "extra_device_info";
}
