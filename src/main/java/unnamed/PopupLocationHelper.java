/*
 * Works out the screen position for a popup that is placed next to a button: below it if it fits,
 * above it if it does not, and always flush with the right edge of the screen.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/*********************************************************************************
 * Desc:定位Popup弹窗的辅助类
 ***********************************************************************************/
public class PopupLocationHelper {

    /**
     * 计算PopupWindow的位置（主要用于判断其展示在button下方还是上方）
     * 前提：popupWindow以按钮为参照物进行的定位。
     *
     * @param button 触发popupWindow需要参照物（基准按钮）
     * @param view 待入场动画的View（由于需要测量视图的高度，所以传入尚未展示给用户看的View,注意是传展示动画的根部View）
     * @return 返回的数组（第一个数字表示x坐标,第二个数字表示y坐标）需要传到showAtLocation的方法里。
     */
    public static int[] calculatePopupPosition(View button, View view) {
        int[] pos = new int[2];
        int[] buttonPos = new int[2];

        button.getLocationOnScreen(buttonPos);
        int buttonHeight = button.getHeight();
        int windowHeight = ScreenUtils.getScreenHeight(button.getContext());
        int windowWidth = ScreenUtils.getScreenWidth(button.getContext());
        // Zero layout params followed by measure(0, 0) measures with an unspecified size, so the
        // view reports the size its own content needs.
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        view.measure(0, 0);
        //测量指定View的高度和宽度（记得要先设定宽度和高度为0）
        int viewHeight = view.getMeasuredHeight();
        int viewWidth = view.getMeasuredWidth();

        //判断需要向上弹出还是向下弹出
        boolean isNeedShowUp =  (windowHeight - buttonPos[1] - buttonHeight < viewHeight);

        if(isNeedShowUp){//需要弹在按钮上面
            // x right-aligns the popup. For example, a screen width of 1080 and a popup width of
            // 300 give x = 780.
            pos[0] = windowWidth-viewWidth;
            pos[1] = buttonPos[1]-viewHeight;
        } else{//需要显示在按钮下面
            pos[0] = windowWidth-viewWidth;
            pos[1] = buttonPos[1] + buttonHeight;
        }
        return  pos;
    }
}
