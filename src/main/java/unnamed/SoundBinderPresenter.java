/*
 * Holds a listener and a main-thread handler, but deleteBinders only writes each BinderInfo to the
 * log.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.tencent.device.QLog;
import com.tencent.iot.model.binder.BinderInfo;

import java.util.ArrayList;

public class SoundBinderPresenter {

    private ActionListener listener;

    private Handler mainHandler;

    public SoundBinderPresenter(ActionListener listener) {
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null list does nothing; otherwise each entry gets one log line, in list order.
     */
    public void deleteBinders(ArrayList<BinderInfo> binderInfos) {
        if (null != binderInfos) {
            for (BinderInfo info:binderInfos) {
                QLog.e("SoundBinderPresenter", 2, "delBinder info: " + info);
            }
        }
    }
}
