/*
 * Shows a single static dialog that asks the user to read the privacy notice. It reuses the
 * permission dialog layout with the body text hidden and the title taken from a string resource.
 * It can't be cancelled by back or an outside tap; the close area or dismissDialog removes it, and
 * a new call replaces any dialog already shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.xiaowei.R;

public class PrivacyPermissionDialog {

    private static Dialog dialog;
    private static Context context;

    /**
     * 打开弹窗
     * @param target    当前activity的上下文
     */
    public static void showPrivacyPermissionDialog(Context target) {
        // 弹窗已弹出，则先关闭
        if (dialog != null) {
            // The static field holds at most one dialog, so the earlier one is dismissed before it
            // is replaced.
            dismissDialog();
        }

        context = target;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_permission_dialog, null);

        dialog = new Dialog(target);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //内容处理
        TextView txtContent = view.findViewById(R.id.content);
        // The shared layout has a body text view; it is hidden here so only the title shows.
        txtContent.setVisibility(View.GONE);

        //权限说明标题处理
        TextView txtTitle = view.findViewById(R.id.tv_title);
        TextPaint txtPaint = txtTitle.getPaint(); // 得到画笔对象
        txtPaint.setFakeBoldText(true); // 设置是否为粗体文字
        //设置标题文案
        txtTitle.setText(target.getString(R.string.please_read_privacy));

        //关闭按钮处理
        RelativeLayout rlClose = view.findViewById(R.id.rl_close);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike PermissionDialog, closing here runs no callback; it only dismisses.
                dismissDialog();
            }
        });

        dialog.show();
    }

    /**
     * 关闭弹窗
     */
    public static void dismissDialog() {
        // Does nothing when no dialog is open; otherwise it clears the held context as well.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            context = null;
        }
    }
}
