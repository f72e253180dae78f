/*
 * Shows a single static, non-cancellable dialog with four tappable views: close, login, and two
 * login-method icons. Every one of them passes the tapped view to the caller's callback and then
 * dismisses the dialog, so the caller tells the choices apart by that view. Showing the dialog
 * again replaces any instance that is already open.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.xiaowei.R;

public class QQMusicBindDialog {

    private static Dialog dialog;

    /**
     * 打开弹窗
     * @param context    当前activity的上下文
     */
    public static void showBindDialog(Context context, BindCallback callback) {
        // 弹窗已弹出，则先关闭
        if (dialog != null) {
            // Dismissing first means the static field never holds two dialogs, and the old one is
            // not left on screen.
            dismissDialog();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.layout_qqmusic_bind_dialog, null);

        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        // The transparent window background leaves only the layout's own shape visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //关闭
        ImageView closeImg = view.findViewById(R.id.qqmusic_bind_close);
        //登录
        TextView loginTxt = view.findViewById(R.id.qqmusic_bind_login);
        //QQ登录
        ImageView qqLoginImg = view.findViewById(R.id.qqmusic_bind_qqlogin);
        //微信登录
        ImageView wxLoginImg = view.findViewById(R.id.qqmusic_bind_wxlogin);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is called without a null check, so showBindDialog needs a non-null
                // callback for any tap to work.
                callback.onBindClick(v);
                // The callback runs before the dialog is dismissed, so it can still read the
                // tapped view while the dialog is showing.
                dismissDialog();
            }
        });

        loginTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBindClick(v);
                dismissDialog();
            }
        });

        qqLoginImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBindClick(v);
                dismissDialog();
            }
        });

        wxLoginImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBindClick(v);
                dismissDialog();
            }
        });

        dialog.show();
    }

    /**
     * 关闭弹窗
     */
    public static void dismissDialog() {
        // Safe to call when nothing is shown; the field is cleared so a later show builds a fresh
        // dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public interface BindCallback {
        public void onBindClick(View v);
    }
}
