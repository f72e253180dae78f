/*
 * Callback set a bind flow uses to report a timeout or failure, then its end, then its dismissal.
 */
package unnamed;

import com.tencent.bind.model.BindBaseModel;

public interface BindFailListener {
    //回调 bind timeout或bindfail
    void onTimeoutOrFail(BindBaseModel.BindTimeOutOrFailType failType);

    //执行结束
    void onFinish();

    void onDismiss();
}
