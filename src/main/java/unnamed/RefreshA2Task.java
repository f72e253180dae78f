/*
 * Silently logs the stored account back into the communication SDK. On success it saves the
 * account again with the new A2 obtain time and the current self uin, then notifies
 * RenewA2Presenter. execute returns before the login finishes, so the task counts as completed
 * once the request is sent, not once it succeeds.
 */
package unnamed;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.wxapi.WXEntryActivity;

public class RefreshA2Task extends AbstractTask {
    @Override
    public boolean execute() {
        LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(CommonApplication.application);
        // Without stored account info, execute returns false, so no completion callback fires and
        // no children run.
        if (accountInfo == null) {
            return false;
        }
        //通信SDK静默登录
        String appid = "";
        String accountKey = "";
        // Account types 1 and 0 each get their own app id and key; any other type keeps both
        // empty.
        if (accountInfo.mAccountType == 1) {  //微信
            appid = "YOUR_IM_APP_ID";
            accountKey = WXEntryActivity.APP_ID;
        } else if (accountInfo.mAccountType == 0) {
            appid = "YOUR_QQ_APP_ID";
            accountKey = appid;
        }
        String curImei = CommonPresenter.getInstance().getCurImei();
        TDAppsdk.login(appid, accountKey, accountInfo.mOpenID, accountInfo.mAccessToken, accountInfo.mRefeshAccessToken,
                accountInfo.mAccountType, curImei, new
                        TDAppsdk.ILoginCallback() {
                            @Override
                            public void onComplete(int errorCode) {
                                QLog.e("RefreshA2Task", "silence login errorCode： " + errorCode);
                                if (errorCode == 0) {
                                    // The obtain time is scaled by 1000 in long arithmetic, so the
                                    // product cannot overflow an int.
                                    long a2ObtainTime = TDAppsdk.getA2ObtainTime() * 1000L;
                                    long t = TencentIMEngine.getSelfUin();
                                    // Only the A2 time and uin change; every other field is copied
                                    // from the account read before login.
                                    LoginUtil.AccountInfo info = new LoginUtil.AccountInfo(accountInfo.mOpenID, accountInfo.mAccessToken,
                                            accountInfo.mExpiresIn, accountInfo.mRefeshAccessToken, accountInfo.mAccountType, a2ObtainTime, accountInfo.mUnionid,t);
                                    LoginUtil.saveAccountInfo(CommonApplication.application, info);
                                    RenewA2Presenter.getInstance().notifyRenewA2();
                                }
                            }

                        },
                CommonApplication.appVersion, CommonApplication.sdkReady);
        return true;
    }
}
