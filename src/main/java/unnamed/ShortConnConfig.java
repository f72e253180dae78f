/*
 * Singleton holding the rules that decide whether a key uses short connections. fetchConfig
 * downloads a JSON config and fills the mode, the account list, the tail-digit list and a version
 * range. isShortConnAllowed then checks CommonApplication.appVersion against that range and,
 * inside it, accepts the key by mode 2, by the account list or by its last decimal digit.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.netmodule.NetRequstCallback;
import com.tencent.iot.earphone.netmodule.RequestManager;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc 控制短连接请求的配置项
 */
public class ShortConnConfig {
  //默认围长短连接模式
  private int defaultMode = 1;

  private int pendingMode = 0;

  //接入短连接的期望版本起点
  private String startVersion;

  //接入短连接的期望版本终点
  private String endVersion;

  //短连接账号白名单
  private LinkedList<Long> shortConnAccounts = new LinkedList<>();

  //短连接账号尾数
  private LinkedList<Integer> shortConnRatios = new LinkedList<>();

  //短连接配置是否已拉取
  private boolean configLoaded = false;

  private ShortConnConfig() {
    ;
  }

  /**
   * desc 单例需要
   */
  private static class SingletonHolder {
    private static final ShortConnConfig instance = new ShortConnConfig();
  }

  /**
   * SingletonHolder is initialized on the first call, so the instance is created lazily and class
   * initialization runs once even under concurrent first calls.
   */
  public static ShortConnConfig getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * desc 获取短连接相关配置
   */
  public void fetchConfig() {
    //从服务器下载配置信息文件并解析
    String configUrl = "https://dl.example/myapp/app/conn_config.txt";
    // The callback adds to the existing lists without clearing them, so a second fetchConfig
    // appends the entries again. configLoaded is set only after every field has parsed.
    RequestManager.getInstance().sendRequest(configUrl, "", false, new NetRequstCallback() {
      @Override
      public void onCallback(int i, String s) {
        QLog.e("ConfigManager", "config info: " + s);
        if (TextUtils.isEmpty(s)) {
          return;
        }

        try {
          JSONObject jsonObject = new JSONObject(s);
          defaultMode = jsonObject.optInt("default_mode", 1);
          JSONArray accountsList = jsonObject.optJSONArray("short_conn_accounts");
          long tmpLong = 0;
          for (int i1 = 0; i1 < accountsList.length(); i1++) {
            tmpLong = accountsList.optLong(i1);
            shortConnAccounts.add(tmpLong);
          }

          JSONArray ratiosList = jsonObject.optJSONArray("short_conn_ratio");
          int tmp = 0;
          for (int i1 = 0; i1 < ratiosList.length(); i1++) {
            tmp = ratiosList.optInt(i1);
            shortConnRatios.add(tmp);
          }

          // Missing version keys default to "0", which keeps the range check from seeing empty
          // strings.
          startVersion = jsonObject.optString("start_version_a", "0");
          endVersion = jsonObject.optString("end_version_a", "0");
          configLoaded = true;
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * desc 是否选中用于短连接的围
   */
  public boolean isShortConnAllowed(long key) {
    //获取围的版本，判断是否处于短连接版本区间内
    String uin = CommonApplication.appVersion;
    //先判断版本是否在范围之内
    if (!(TextUtils.isEmpty(uin)
        || TextUtils.isEmpty(startVersion)
        || TextUtils.isEmpty(endVersion))
        && isVersionInRange(uin)) {

      // Reached only when the app version and both bounds are non-empty and the version lies in
      // range; mode 2 admits every key.
      if (defaultMode == 2) {
        return true;
      }

      if (shortConnAccounts.contains(key)) {
        return true;
      }

      // Tail-digit rule: key 12345 gives 5, so it passes when 5 is in short_conn_ratio.
      long ratio = key % 10;
      int tmp = (int) ratio;
      if (shortConnRatios.contains(tmp)) {
        return true;
      }

      return false;
    }

    return false;
  }

  private boolean isVersionInRange(String version) {
    // Dots are stripped and the digits are read as one integer: "1.2.3" becomes 123, so start
    // 1.2.0 and end 1.3.0 admit 1.2.5, since 125 lies between 120 and 130.
    int start = Integer.parseInt(startVersion.replace(".", ""));
    int end = Integer.parseInt(endVersion.replace(".", ""));
    int current = Integer.parseInt(version.replace(".", ""));
    boolean isHit = (current >= start && current <= end);
    QLog.e("ConfigManager", "startVersion: " + startVersion
        + " ; endVersion: " + endVersion
        + " ; curVersion: " + version
        + " ; hitVersion: " + isHit);
    return isHit;
  }

  public boolean isConfigLoaded() {
    return configLoaded;
  }
}
