/*
 * Shows a single static text dialog with a title and body, pinned to the top of the screen at full
 * width. It cannot be cancelled by back or an outside tap and has no close handler of its own, so
 * the caller ends it with dismissDialog or through the dialog returned by getDialog. A new call
 * replaces any dialog already shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.xiaowei.R;

public class SimpleTextDialog {

    private static Dialog dialog;
    private static Context context;
    private static PermissionDialog.PermissionCallback callback;

    /**
     * 打开弹窗
     * @param target    当前activity的上下文
     */
    public static void showPermissionDialog(Context target, String title, String content) {
        // 弹窗已弹出，则先关闭
        if (dialog != null) {
            // Only one dialog is kept in the static field, so the previous one is dismissed and
            // its fields are cleared first.
            dismissDialog();
        }

        context = target;
        View view = LayoutInflater.from(context).inflate(R.layout.permission_dialog, null);

        dialog = new Dialog(target);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // A fresh attributes object replaces the window's attributes, with only the width set to
        // MATCH_PARENT so the dialog spans the screen width.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
        // Gravity TOP anchors the full-width dialog to the top edge of the screen instead of
        // centering it.
        window.setGravity(Gravity.TOP);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        //权限说明标题处理
        TextView txtTitle = view.findViewById(R.id.tv_title);
        TextPaint txtPaint = txtTitle.getPaint(); // 得到画笔对象
        txtPaint.setFakeBoldText(true); // 设置是否为粗体文字
        //设置标题文案
        txtTitle.setText(title);
        TextView contentTxt = view.findViewById(R.id.content);
        contentTxt.setTextColor(Color.parseColor("#333333"));
        contentTxt.setText(content);

        dialog.show();
    }

    /**
     * 关闭弹窗
     */
    public static void dismissDialog() {
        // Does nothing if no dialog is showing; otherwise it clears the context and the callback
        // too.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            context = null;
            callback = null;
        }
    }

    public static Dialog getDialog() {
        // Returns null once the dialog is dismissed or before any show call, so callers must check
        // it before use.
        return dialog;
    }
}
