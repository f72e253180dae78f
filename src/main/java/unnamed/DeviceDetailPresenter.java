/*
 * Sends a device's or a scene's renamed fields to the server, then refreshes the model's device
 * list and reports the outcome to a DeviceDetailView on the main thread. Each update posts a form
 * body of the shape data=<json> through an authenticated request. A response code of 0 also
 * notifies DeviceEventDispatcher before the refresh. The refresh runs whenever the response body
 * is non-empty and parses, whatever its code, and the refresh result decides which view callback
 * runs. Attach the view with setView first; after detachView, pending results are dropped
 * silently.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.data.SceneModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailPresenter {

    /**
     * Bound to the main looper, so view callbacks run on the UI thread whichever thread the
     * network or refresh callback uses.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private DeviceDetailView view;

    public void setView(DeviceDetailView mainView) {
        this.view = mainView;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * After the refresh, position indexes SmartHomeModel's device list, and the view receives the
     * refreshed entry, not remarkDevice. A null device returns at once without sending a request.
     */
    public void updateDevice(final DeviceModel remarkDevice, final int position) {
        if (remarkDevice == null) {
            return;
        }

        JSONObject jDevice = new JSONObject();
        try {
            jDevice.put("Id", remarkDevice.getId());
            jDevice.put("remarkName", remarkDevice.getRemarkName());
            jDevice.put("location", "beijing");
            String postStr = "data=" + jDevice.toString();
            QLog.i("DeviceDetailPresenter", 2, "UPDATE_DEVICE_CGI: https://api.example/cgi-bin/app/update_device , post Str: " + postStr);
            DeviceCgiRequest.requestWithAuth("https://api.example/cgi-bin/app/update_device", postStr, new AsyncRequestUtil.ResultCallback() {
                @Override
                public void onResult(String body) {
                    QLog.i("DeviceDetailPresenter", 2, " post UPDATE_DEVICE_CGI response: " + body);
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject json = new JSONObject(body);
                            // A missing or non-integer code reads as -1, so only an explicit 0
                            // counts as success. The value is final so the failure callback below
                            // can read it.
                            final int code = json.optInt("code", -1);
                            if (code == 0) {
                                DeviceEventDispatcher.getInstance().onDeviceChanged(remarkDevice);
                            }

                            // Runs even when code is non-zero, so once the refresh reports back, a
                            // parsable body leads to a view callback whether or not the update
                            // succeeded.
                            SmartHomeModel.getInstance().queryDevices(new StateChangeListener() {
                                @Override
                                public void onStateChanged(final int errCode, final boolean isDone) {
                                    if (view != null) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Checked again inside the runnable because the view
                                                // may be detached between posting and running.
                                                if (view == null) {
                                                    return;
                                                }
                                                // Success needs both a zero refresh error and a
                                                // finished refresh. Otherwise the failure callback
                                                // gets the update's server code, not errCode, so a 0
                                                // there means the update passed but the refresh did
                                                // not.
                                                if (errCode == 0 && isDone) {
                                                    view.onDeviceUpdated(SmartHomeModel.getInstance().getDevices().get(position));
                                                } else {
                                                    view.onUpdateFailed(remarkDevice.getRemarkName(), code);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors updateDevice for a scene: the description goes in the Id field and the name in
     * remarkName. The refresh is the same queryDevices call, its result is read through getScenes,
     * and position indexes that scene list.
     */
    public void updateScene(final SceneModel scene, final int position) {
        if (scene == null) {
            return;
        }

        JSONObject jDevice = new JSONObject();
        try {
            jDevice.put("Id", scene.getDesc());
            jDevice.put("remarkName", scene.getName());

            String postStr = "data=" + jDevice.toString();
            QLog.i("DeviceDetailPresenter", 2, "UPDATE_SCENE_CGI: https://api.example/cgi-bin/app/update_scene , post Str: " + postStr);
            DeviceCgiRequest.requestWithAuth("https://api.example/cgi-bin/app/update_scene", postStr, new AsyncRequestUtil.ResultCallback() {
                @Override
                public void onResult(String body) {
                    QLog.e("DeviceDetailPresenter", 2, " post UPDATE_SCENE_CGI response: " + body);

                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject json = new JSONObject(body);
                            final int code = json.optInt("code", -1);
                            if (code == 0) {
                                DeviceEventDispatcher.getInstance().onSceneChanged(scene);
                            }
                            SmartHomeModel.getInstance().queryDevices(new StateChangeListener() {
                                @Override
                                public void onStateChanged(final int errCode, final boolean isDone) {
                                    if (view != null) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (view == null) {
                                                    return;
                                                }
                                                if (errCode == 0 && isDone) {
                                                    view.onSceneUpdated(SmartHomeModel.getInstance().getScenes().get(position));
                                                } else {
                                                    view.onUpdateFailed(scene.getName(), code);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
