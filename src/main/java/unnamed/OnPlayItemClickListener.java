/*
 * Single-method listener that receives the position of the clicked entry.
 */
package unnamed;

/** 播放列表弹窗里点击某一首。 */
public interface OnPlayItemClickListener {
    void onItemClick(int position);
}
