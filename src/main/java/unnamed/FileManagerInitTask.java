/*
 * Task that sets up the file-transfer SDK during startup. It marks storage permission as granted
 * and puts the image disk cache and received files under the app cache directory. It sets the
 * device id from the current IMEI, forwards SDK log lines to QLog, and registers a data-point
 * listener. For a data point with one fixed id, that listener packs the logs for the requested
 * range and uploads them in two steps: first the file, then a log record that carries its URL.
 * execute returns true, so the task completes unless initSdk throws.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.DataPoint;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.DeviceUtil;

public class FileManagerInitTask extends AbstractTask{
    @Override
    public boolean execute() {
        initSdk();
        return true;
    }


    /**
     * 初始化文件传输服务等Sdk相关功能
     */
    private void initSdk(){
        Log.i("FileMaInitTask", "initFileManupitation");
        CommonApplication.hasSdPermission = true;
        File cacheFile = CommonApplication.application.getCacheDir();

        String cacheStr = cacheFile.getAbsolutePath();
        // The image cache goes in a diskcache subfolder, while received files go directly into the
        // cache directory.
        ImageLoader.setCachePath(cacheStr + "/diskcache");
        TDAppsdk.init(CommonApplication.application);
        TDAppsdk.setFileRecvLocation(cacheStr);
        DeviceUtil.setDeviceGuid(CommonPresenter.getInstance().getCurImei());
        TDAppsdk.setLogFunction(new TDAppsdk.ILogFunctionCallback() {
            @Override
            public void onLog(int iLvl, String tag, String content) {
                // Levels are matched against android.util.Log constants; any other level, such as
                // VERBOSE, is dropped.
                if (iLvl == Log.WARN) {
                    QLog.w(tag, content);
                } else if (iLvl == Log.INFO) {
                    QLog.i(tag, content);
                } else if (iLvl == Log.DEBUG) {
                    QLog.d(tag, content);
                } else if (iLvl == Log.ERROR) {
                    QLog.e(tag, content);
                }

            }
        });
        TDAppsdk.registerDataPointReceive(new TDAppsdk.IDataPointListener() {
            @Override
            public void onReceive(long l, DataPoint dataPoint) {
                //主动上报日志
                if (dataPoint.id == 9900002) {
                    String time1 = JsonUtil.getJsonValue(dataPoint.value, "start");
                    String time2 = JsonUtil.getJsonValue(dataPoint.value, "end");
                    // TextUtils.isEmpty also catches null, so a missing start becomes "0" and a
                    // missing end becomes a fixed default before packaging.
                    if (TextUtils.isEmpty(time1)) {
                        time1 = "0";
                    }
                    if (TextUtils.isEmpty(time2)) {
                        time2 = "2999123123";
                    }

                    //打包日志文件
                    final String  zipFile = QLog.createLogFile(time1, time2, false);

                    // A null zip means no log file was produced. The cloud is still told, with a
                    // text note in place of a URL, and the listener returns without uploading.
                    if (zipFile == null) {
                        //上报云端，失败原因：当前没有日志
                        TDAppsdk.uploadLogs("没有日志", time1+"-"+time2, new TDAppsdk.IOnUploadLogsCallback() {
                            @Override
                            public void onResult(int i, String s) {
                            }
                        });
                        return;
                    }

                    QLog.d("FileMaInitTask", "准备上报 " + zipFile);
                    // Final copies let the nested anonymous callbacks capture the chosen range.
                    final String startTime = time1;
                    final String endTime = time2;
                    TDAppsdk.uploadMiniFile(zipFile, new TDAppsdk.IOnUploadMiniFileCallback() {
                        @Override
                        public void onResult(int iError, final String uploadUrl) {
                            // A failed file upload is dropped without a log line; only a failure
                            // of the second step is logged.
                            if (iError == 0) {
                                TDAppsdk.uploadLogs(uploadUrl + "&filename=log.zip", startTime+"-"+endTime, new TDAppsdk.IOnUploadLogsCallback() {
                                    @Override
                                    public void onResult(int iError, String s) {
                                        if (iError != 0) {
                                            QLog.e("FileMaInitTask", "uploadLogs " + uploadUrl + "&filename=log.zip" + " time1:" + startTime + " time2: " + endTime + " error:" + iError);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
