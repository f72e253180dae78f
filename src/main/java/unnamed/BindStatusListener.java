/*
 * Listener through which a bind flow reports readiness, failure, success, step tips, and the
 * user's back, retry and AP choices.
 */
package unnamed;

import com.tencent.bind.model.BindBaseModel;

public interface BindStatusListener {
    void onStepReady();
    //bind timeout或bindfail
    void onBindFailed(BindBaseModel.BindTimeOutOrFailType failType);
    void onBindSucceeded(BindBaseModel.BindSucOrBySelfType suc);
    //配置步骤提示
    void onShowTips(String type, String msg);
    void onBackPressed();
    void onRetry();
    void onUseAp();
}
