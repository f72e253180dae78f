/*
 * Keeps the user's smart-home devices, device groups and scenes in one process-wide singleton,
 * filled from the query CGI and edited in place by the update, add and remove methods. A worker
 * thread exists only to run the skill-push timeout. waitForSkillPush arms an 8-second timer, and a
 * push delivered to the callback registered by listenSkillPush sets a flag and cancels any pending
 * timer. reset and stopThread end the thread, and startThreadIfNeeded recreates it on the next
 * skill call.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.data.DeviceandDeviceGroupAndScene;
import com.tencent.iot.device.data.SceneModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomeModel {
   private String tag = "SmartHomeModel";

   private static volatile SmartHomeModel instance;

   /**
    * volatile because the SDK push callback writes it and the timeout task on the worker thread
    * reads it.
    */
   private volatile boolean receivedSkillPush = false;

   private HandlerThread handlerThread;
   private Handler handler;

   /**
    * The three lists are refilled in place with clear and addAll, so references returned by
    * getDevices and getScenes still see new results.
    */
   private ArrayList<DeviceModel> devices = new ArrayList<>();
   private ArrayList<DeviceGroupModel> deviceGroups = new ArrayList<>();
   private ArrayList<SceneModel> scenes = new ArrayList<>();

   /**
    * Built from the three lists whenever a worker thread is created.
    */
   private DeviceandDeviceGroupAndScene deviceSceneData;

   private SmartHomeModel() {
      startThreadIfNeeded();
   }

   public static SmartHomeModel getInstance() {
      if(instance == null) {
         synchronized (SmartHomeModel.class) {
            if(instance == null)
               instance = new SmartHomeModel();
         }
      }

      return instance;
   }

   /**
    * Stops the thread and drops the singleton. The next getInstance builds a new model with empty
    * lists.
    */
   public static void reset() {
      if(instance != null && instance.handlerThread != null) {
         instance.stopThread();
      }
      instance = null;
   }

   /**
    * Does nothing while a thread exists. After stopThread, it starts a new thread and rebuilds
    * deviceSceneData.
    */
   private void startThreadIfNeeded() {
      QLog.w(tag, "startThreadIfNeed");
      if(handlerThread == null){
         QLog.w(tag, "startThreadIfNeed will new thread!");
         handlerThread = new HandlerThread("SmartHomeModel");
         handlerThread.start();
         handler = new Handler(handlerThread.getLooper());

         deviceSceneData = new DeviceandDeviceGroupAndScene(devices, deviceGroups, scenes);
      }
   }

   /**
    * Requires a running thread. Pending timeouts are discarded, so a waiting caller never receives
    * the timeout -1.
    */
   public void stopThread() {
      handlerThread.quit();
      handlerThread = null;
      handler.removeCallbacksAndMessages(null);
      handler = null;
   }

   /**
    * errorCode stays -1 when the response is empty, isn't JSON or lacks "code". The lists are
    * replaced only when code is 0 and the parser returns that part; otherwise they keep earlier
    * contents. For example, a response with code 5 reports 5 and leaves the lists unchanged, so
    * hasDevice can reflect an earlier query.
    */
   public void queryDevices(final StateChangeListener listener) {

      QLog.i(tag,2,"QUERY_DEVICE_CGI: " + "https://api.example/cgi-bin/app/query_mydevicesandgroup" + " , get Str: " + "");

      DeviceCgiRequest.requestWithAuth("https://api.example/cgi-bin/app/query_mydevicesandgroup", "",
            new AsyncRequestUtil.ResultCallback() {
               @Override
               public void onResult(String res) {
                  QLog.i(tag,2,"post QUERY_DEVICE_CGI response: " + res);
                  int errorCode = -1;
                  DeviceandDeviceGroupAndScene sceneData = null;
                  if(!TextUtils.isEmpty(res)) {
                     try {
                        JSONObject jsonObject = new JSONObject(res);
                        errorCode = jsonObject.optInt("code", -1);
                        if(errorCode == 0) {
                           sceneData = DeviceJsonParser.parseDeviceAndGroupAndScene(res);
                        }
                     } catch (JSONException e) {
                        e.printStackTrace();
                     }
                  }

                  if(sceneData != null && sceneData.getDevices()!= null) {
                     SmartHomeModel.this.devices.clear();
                     SmartHomeModel.this.devices.addAll(sceneData.getDevices());
                  }
                  if(sceneData != null && sceneData.getGroups()!= null) {
                     SmartHomeModel.this.deviceGroups.clear();
                     SmartHomeModel.this.deviceGroups.addAll(sceneData.getGroups());
                  }
                  if(sceneData != null && sceneData.getScenes()!= null) {
                     SmartHomeModel.this.scenes.clear();
                     SmartHomeModel.this.scenes.addAll(sceneData.getScenes());
                  }

                  // True when any of the three lists is non-empty, not only the device list.
                  boolean hasDevice = SmartHomeModel.this.devices.size() > 0 || SmartHomeModel.this.deviceGroups.size() > 0 || SmartHomeModel.this.scenes.size() > 0;
                  if (listener != null){
                     listener.onStateChanged(errorCode, hasDevice);
                  }
               }
            }
      );
   }

   /**
    * Reports only the response's "code" value, or -1 when the response is empty or unreadable.
    * Nothing is stored.
    */
   public void discoverDevices(final DiscoveryCallback callback) {

      QLog.e(tag,2,"DISCOVERY_DEVICES_CGI: " + "https://api.example/cgi-bin/app/smarthome_discovery" + " , get Str: " + "");

      DeviceCgiRequest.requestWithAuth("https://api.example/cgi-bin/app/smarthome_discovery", "",
            new AsyncRequestUtil.ResultCallback() {
               @Override
               public void onResult(String res) {
                  QLog.e(tag,2,"post DISCOVERY_DEVICES_CGI response: " + res);
                  int errorCode = -1;
                  if(!TextUtils.isEmpty(res)) {
                     try {
                        JSONObject jsonObject = new JSONObject(res);
                        errorCode = jsonObject.optInt("code", -1);
                     } catch (JSONException e) {
                        e.printStackTrace();
                     }
                  }
                  if (callback != null) {
                     callback.onDiscovered(errorCode);
                  }
               }
            }
      );
   }


   /**
    * Registers one SDK callback for skill pushes. Each push is passed on with its "ret" value, or
    * -1 when the text is empty or not JSON.
    */
   public void listenSkillPush(final SkillPushCallback callback) {
      startThreadIfNeeded();

      TDAppsdk.setDiscovrSkillPushCallback(new TDAppsdk.IDiscoverSkillCallback() {
         @Override
         public void onDiscoverSkillMsg(String s) {
            int errorCode = -1;
            if (!TextUtils.isEmpty(s)) {
               try {
                  // The flag is set and pending timeouts are removed before parsing, so even an
                  // unparsable push cancels the timeout. An empty push cancels nothing.
                  SmartHomeModel.this.receivedSkillPush = true;
                  if(handler != null)
                     handler.removeCallbacksAndMessages(null);

                  JSONObject jsonObject = new JSONObject(s);
                  errorCode = jsonObject.optInt("ret", -1);
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }
            if (callback != null) {
                callback.onSkillPush(errorCode);
            }
         }
      });
   }

   /**
    * Clears the flag, so a push that arrived before this call doesn't count. It then arms a
    * timeout that reports -1 after 8000 ms unless a push comes first. Each call arms another
    * timeout.
    */
   public void waitForSkillPush(final SkillPushCallback callback) {
      startThreadIfNeeded();

      receivedSkillPush = false;

      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            QLog.e(tag,2,"timeout push dp protected  mReceivedSkillPushDp: " + receivedSkillPush);
            if(!receivedSkillPush && callback != null){
               callback.onSkillPush(-1);
            }
         }
      }, 8000);
   }


   /**
    * Copies only the remark name, and only into the first stored device with the same non-empty
    * id.
    */
   public void updateDevice(DeviceModel deviceModel) {
      if(deviceModel == null) {
         return;
      }
      String deviceId = deviceModel.getId();
      if(TextUtils.isEmpty(deviceId)) {
         return;
      }
      for(DeviceModel device : devices) {
         if(deviceId.equals(device.getId())) {
            device.setRemarkName(deviceModel.getRemarkName());
            break;
         }
      }
   }

   /**
    * Matches scenes by description, not by an id field, and renames every match rather than just
    * the first.
    */
   public void updateScene(SceneModel sceneModel) {
      if(sceneModel == null) {
         return;
      }
      String sceneId = sceneModel.getDesc();
      if(TextUtils.isEmpty(sceneId)) {
         return;
      }
      for(SceneModel scene : scenes) {
         if(sceneId.equals(scene.getDesc())) {
            scene.setName(sceneModel.getName());
         }
      }
   }

   public ArrayList<DeviceModel> getDevices() {
      return devices;
   }

   /**
    * Removes only the first group with the given id. Nothing happens for an empty id or an empty
    * list.
    */
   public void removeDeviceGroup(String groupId) {

      if (TextUtils.isEmpty(groupId) || deviceGroups.size() == 0){
         return;
      }
      for(int i = 0; i < deviceGroups.size(); i++){
         if (groupId.equals(deviceGroups.get(i).getGroupId())) {
            deviceGroups.remove(i);
            break;
         }
      }
   }

   /**
    * Appends without checking for null or for an existing group with the same id.
    */
   public void addDeviceGroup(DeviceGroupModel group) {
      deviceGroups.add(group);
   }

   /**
    * Copies the device list and name into the first stored group with the same id. Groups not
    * already present are not added.
    */
   public void updateDeviceGroup(DeviceGroupModel group) {
      if (group == null || TextUtils.isEmpty(group.getGroupId()) || deviceGroups.size() == 0){
         return;
      }
      String groupId = group.getGroupId();
      for(int i = 0; i < deviceGroups.size(); i++){
         if (groupId.equals(deviceGroups.get(i).getGroupId())) {
            deviceGroups.get(i).setDevices(group.getDevices());
            deviceGroups.get(i).setGroupName(group.getGroupName());
            break;
         }
      }
   }

   public ArrayList<SceneModel> getScenes() {
      return scenes;
   }

   public DeviceandDeviceGroupAndScene getSceneData() {
      return deviceSceneData;
   }
}
