/*
 * Carries one device group (its name, member devices and id) as a Parcelable that can travel in
 * intents or inside DeviceandDeviceGroupAndScene. The three-argument constructor and setDevices
 * keep the caller's list object rather than copying it, so later changes to that list show up in
 * the model.
 */
package com.tencent.iot.device.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.DataModel;

public class DeviceGroupModel implements Parcelable, DataModel {
    private String groupName;
    private ArrayList<DeviceModel> devices;
    private String groupId;

    public DeviceGroupModel(){

    }
    public DeviceGroupModel(String groupName,ArrayList<DeviceModel> devices,String groupId){
        this.groupName = groupName;
        this.devices = devices;
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<DeviceModel> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<DeviceModel> devices) {
        this.devices = devices;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (name, devices, id) must match the read order in the Parcel constructor;
        // a null device list is written as a null marker and read back as null by
        // createTypedArrayList.
        dest.writeString(groupName);
        dest.writeTypedList(devices);
        dest.writeString(groupId);
    }

    protected DeviceGroupModel(Parcel in){
        this.groupName = in.readString();
        this.devices = in.createTypedArrayList(DeviceModel.CREATOR);
        this.groupId = in.readString();
    }

    /**
     * Required by Parcelable; createFromParcel hands the parcel to the protected Parcel
     * constructor.
     */
    public static final Creator<DeviceGroupModel> CREATOR = new Creator<DeviceGroupModel>() {
        @Override
        public DeviceGroupModel createFromParcel(Parcel parcel) {
            return new DeviceGroupModel(parcel);
        }

        @Override
        public DeviceGroupModel[] newArray(int i) {
            return new DeviceGroupModel[i];
        }
    };

}
