/*
 * Shows toasts on the main thread through a lazily created singleton. Both show methods drop null
 * or empty text, then post to a main-looper handler. Both reuse the single toast field, changing
 * its text and duration instead of building a new Toast each time.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.iot.base.CommonApplication;

/**
 * Toast弹框工具类
 */

public class ToastUtils {

    protected Toast toast = null;

    protected Toast longToast = null;

    protected static ToastUtils instance;

    /**
     * The handler is bound to the main looper, so any thread can call the show methods. The Toast
     * is created and changed only inside the posted runnables.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first call and then kept for the life of the process.
     */
    public static ToastUtils getInstance() {
        if (null == instance) {
            instance = new ToastUtils();
        }
        return instance;
    }

    /**
     * 使用短土司样式在主线程中展示文本
     *
     * @param msg msg为空时不展示，否则展示文本
     */
    public void show(String msg) {
        showShort(msg, 0.0D);
    }

    /**
     * 使用短土司样式在主线程中展示文本
     *
     * @param msg            msg为空时不展示，否则展示文本
     * @param showbackground 未使用
     */
    public void showShort(final String msg, double showbackground) {
        if (TextUtils.isEmpty(msg))
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    // Uses the application context, so the toast holds no Activity.
                    toast = Toast.makeText(CommonApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    toast.setText(msg);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    /**
     * 使用长土司样式在主线程中展示文本
     *
     * @param msg            msg为空时不展示，否则展示文本
     * @param showbackground 未使用
     */
    public void showLong(final String msg,
                         double showbackground) {
        if (TextUtils.isEmpty(msg))
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The same toast field serves both lengths. A long message after a short one
                // reuses that Toast, with its duration switched to LENGTH_LONG.
                if (toast == null) {
                    toast = Toast.makeText(CommonApplication.getAppContext(),
                            msg, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    toast.setText(msg);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

}
