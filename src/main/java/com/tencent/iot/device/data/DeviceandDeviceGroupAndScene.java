/*
 * Bundles a device list, a group list and a scene list into one Parcelable so all three travel
 * together. Each list is written with writeTypedList and read with the matching Creator in the
 * order devices, groups, scenes, and that order must stay the same on both sides. The constructor
 * keeps the passed lists and the getters return them without copying; a null list stays null after
 * a round trip through a Parcel.
 */
package com.tencent.iot.device.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DeviceandDeviceGroupAndScene implements Parcelable {

    ArrayList<DeviceModel> devices;
    ArrayList<DeviceGroupModel> groups;
    ArrayList<SceneModel> scenes;

    /**
     * Leaves all three lists null, and they are then parceled as null markers.
     */
    public DeviceandDeviceGroupAndScene(){

    }

    public DeviceandDeviceGroupAndScene(ArrayList<DeviceModel> devices, ArrayList<DeviceGroupModel> groups,
                                        ArrayList<SceneModel> scenes){
        this.devices = devices;
        this.groups = groups;
        this.scenes = scenes;
    }

    protected DeviceandDeviceGroupAndScene(Parcel in){
        this.devices = in.createTypedArrayList(DeviceModel.CREATOR);
        this.groups = in.createTypedArrayList(DeviceGroupModel.CREATOR);
        this.scenes = in.createTypedArrayList(SceneModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Matches the read order in the Parcel constructor; reordering either side mixes up the
        // element types.
        dest.writeTypedList(devices);
        dest.writeTypedList(groups);
        dest.writeTypedList(scenes);
    }

    public static final Parcelable.Creator<DeviceandDeviceGroupAndScene> CREATOR = new Parcelable.Creator<DeviceandDeviceGroupAndScene>() {
        @Override
        public DeviceandDeviceGroupAndScene createFromParcel(Parcel parcel) {
            return new DeviceandDeviceGroupAndScene(parcel);
        }

        @Override
        public DeviceandDeviceGroupAndScene[] newArray(int i) {
            return new DeviceandDeviceGroupAndScene[i];
        }
    };

    public ArrayList<DeviceModel> getDevices() {
        return devices;
    }

    public ArrayList<DeviceGroupModel> getGroups() {
        return groups;
    }

    public ArrayList<SceneModel> getScenes() {
        return scenes;
    }
}
