/*
 * Shows one shared permission notice dialog at a time with a given title and body. Showing a new
 * one first dismisses the old one. The dialog cannot be cancelled by back or by an outside tap, so
 * only its close area or dismissDialog ends it. The close area calls the caller's onClose before
 * dismissing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.xiaowei.R;

public class PermissionDialog {

    private static Dialog dialog;
    private static Context context;
    private static PermissionCallback callback;

    /**
     * 打开弹窗
     * @param target    当前activity的上下文
     */
    public static void showPermissionDialog(Context target, String title, String content, PermissionCallback callback) {
        // 弹窗已弹出，则先关闭
        if (dialog != null) {
            // Only one dialog is held in the static field, so the old one is dismissed and its
            // references are cleared before the new one is built.
            dismissDialog();
        }

        context = target;
        PermissionDialog.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_permission_dialog, null);

        dialog = new Dialog(target);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);

        // Makes the window background transparent, so only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //内容处理
        TextView txtContent = view.findViewById(R.id.content);
        txtContent.setTextColor(Color.parseColor("#333333"));
        //设置权限说明内容
        txtContent.setText(content);

        //权限说明标题处理
        TextView txtTitle = view.findViewById(R.id.tv_title);
        TextPaint txtPaint = txtTitle.getPaint(); // 得到画笔对象
        txtPaint.setFakeBoldText(true); // 设置是否为粗体文字
        //设置标题文案
        txtTitle.setText(title);


        //关闭按钮处理
        RelativeLayout rlClose = view.findViewById(R.id.rl_close);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here callback means the method parameter, which hides the static field, so the
                // callback of this show call runs even after the field is reset.
                if (null != callback) {
                    callback.onClose();
                }
                dismissDialog();
            }
        });

        dialog.show();
    }

    /**
     * 关闭弹窗
     */
    public static void dismissDialog() {
        // Calling this with no dialog open does nothing; otherwise it also clears the held context
        // and callback.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            context = null;
            callback = null;
        }
    }

    public interface PermissionCallback {
        public void onClose();
    }
}
