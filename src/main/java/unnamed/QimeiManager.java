/*
 * Process-wide holder for the Qimei SDK. init3 configures and starts the SDK. requestQimei then
 * asks it asynchronously for an identifier, hashes the getQimei16 value with Md5Util and stores
 * the result as CommonPresenter's current IMEI. init3 must run first, because requestQimei uses
 * the SDK handle that it sets.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qimei.sdk.IAsyncQimeiListener;
import com.tencent.qimei.sdk.IQimeiSDK;
import com.tencent.qimei.sdk.Qimei;
import com.tencent.qimei.sdk.QimeiSDK;

import java.security.NoSuchAlgorithmException;

public class QimeiManager {
    private static volatile QimeiManager instance;
    private IQimeiSDK qimeiSdk;

    private QimeiManager() {}

    public static QimeiManager getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a partly
        // built instance.
        if(instance == null){
            synchronized (QimeiManager.class){
                if(instance==null){
                    instance = new QimeiManager();
                }
            }
        }
        return instance;
    }
    public synchronized boolean init3(Context mContext) {
        qimeiSdk = QimeiSDK.getInstance("YOUR_QIMEI_APP_KEY");
        // Turns off collection of each listed device identifier before init is called.
        qimeiSdk.getStrategy()
                .enableOAID(false)//关闭oaid获取
                .enableIMEI(false)//关闭imei获取
                .enableIMSI(false)//关闭imsi获取
                .enableAndroidId(false)//关闭androidid获取
                .enableMAC(false)//关闭mac获取
                .enableCid(false);//关闭cid获取
        // Returns the boolean result of the SDK's init.
        return qimeiSdk.setChannelID("common")
                .setAppVersion("1.11.101")
                .setLogAble(false)
                .init(mContext);
    }

    public void requestQimei(){
        qimeiSdk.getQimei(new IAsyncQimeiListener(){
            @Override
            public void onQimeiDispatch(Qimei qimei) {
                 // An empty value is ignored and a missing MD5 algorithm is only logged, so in
                 // both cases the current IMEI stays unchanged.
                 if(!TextUtils.isEmpty(qimei.getQimei16())){
                     try {
                         String imei = Md5Util.md5(qimei.getQimei16());
                         Log.d("QImeiManager", "LoginPresenterImpl: "+imei);
                         CommonPresenter.getInstance().setCurImei(imei);
                     } catch (NoSuchAlgorithmException e) {
                         e.printStackTrace();
                         Log.d("QImeiManager", "LoginPresenterImpl: 加密异常");
                     }
                 }
            }
        });
    }

}
