package unnamed;

/** 首页各个 tab 页共用的缩放进度（0~1），由宿主 Activity 分发给各页面的标题栏。 */
public interface FragmentCallback {
    void onScaleProgress(float progress);
}
