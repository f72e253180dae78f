/*
 * Holds one device's identity, names, abilities, vendor details, icon URL and voice instructions,
 * and moves them between screens as a Parcelable. writeToParcel and the Parcel constructor handle
 * the thirteen fields in the same order, two of them as string lists; changing one side without
 * the other shifts every later field. The model owns its two list fields: their setters copy the
 * incoming elements into the existing list instead of keeping the caller's list.
 */
package com.tencent.iot.device.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.DataModel;

public class DeviceModel implements Parcelable,DataModel {
    private String id;
    private String skillId;
    /**
     * DeviceGroupActivity also uses this field for its add and remove sentinels, with the values
     * "1" and "-1".
     */
    private String deviceId;
    //name是原名字，remark是修改之后显示的名字
    private String name;
    private String remarkName;
    /**
     * Starts empty rather than null, so getAbility returns a list even for a model built with the
     * no-argument constructor.
     */
    private ArrayList<String> ability = new ArrayList<>();
    private String additionalDetail;
    private String desc;
    private String manufacturer;
    private String version;
    private String iconUrl;
    private String modelName;
    private ArrayList<String> vocInstruct = new ArrayList<>();

    public DeviceModel(){
        
    }
    //反序列化的 构造函数
    protected DeviceModel(Parcel in) {
        this.id = in.readString();
        this.skillId = in.readString();
        this.deviceId = in.readString();
        this.name = in.readString();
        this.remarkName = in.readString();
        this.ability = in.createStringArrayList();
        this.additionalDetail = in.readString();
        this.desc = in.readString();
        this.manufacturer = in.readString();
        this.version = in.readString();
        this.iconUrl = in.readString();
        this.modelName = in.readString();
        this.vocInstruct = in.createStringArrayList();
    }

    public String getId(){
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getDesc() {
        return desc;
    }
    /**
     * Returns the model's own list, so a caller that changes it changes the model.
     */
    public ArrayList<String> getAbility() {
        return ability;
    }

    /**
     * A null argument simply empties the list; the same list object stays in place, so references
     * taken earlier from getAbility see the new contents.
     */
    public void setAbility(ArrayList<String> ability) {
        this.ability.clear();
        if(ability != null){
            this.ability.addAll(ability);
        }
    }
    public void setAdditionalDetail(String additionalDetail) {
        this.additionalDetail = additionalDetail;
    }

    public String getManufacturer() {
        return manufacturer;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    public void setVersion(String version) {
        this.version = version;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Copies elements in the same way as setAbility; null clears the list.
     */
    public void setVocInstruct(ArrayList<String> vocInstruct) {
        this.vocInstruct.clear();
        if(vocInstruct!= null){
            this.vocInstruct.addAll(vocInstruct);
        }
    }

    @Override
    public String toString() {
        // Lists every field for logging, with the list fields printed through their own toString.
        return "DeviceModel{" +
                "Id='" + id + '\'' +
                ", skillId='" + skillId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", remarkName='" + remarkName + '\'' +
                ", ability=" + ability +
                ", additionalDetail='" + additionalDetail + '\'' +
                ", desc='" + desc + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", version='" + version + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", modelName='" + modelName + '\'' +
                ", vocInstuct=" + vocInstruct +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.skillId);
        dest.writeString(this.deviceId);
        dest.writeString(this.name);
        dest.writeString(this.remarkName);
        // writeStringList on the two list fields pairs with createStringArrayList in the Parcel
        // constructor.
        dest.writeStringList(this.ability);
        dest.writeString(this.additionalDetail);
        dest.writeString(this.desc);
        dest.writeString(this.manufacturer);
        dest.writeString(this.version);
        dest.writeString(this.iconUrl);
        dest.writeString(this.modelName);
        dest.writeStringList(this.vocInstruct);
    }



    /**
     * Also used by DeviceGroupModel and DeviceandDeviceGroupAndScene through createTypedArrayList.
     */
    public static final Creator<DeviceModel> CREATOR = new Creator<DeviceModel>() {
        @Override
        public DeviceModel createFromParcel(Parcel parcel) {
            return new DeviceModel(parcel);
        }

        @Override
        public DeviceModel[] newArray(int i) {
            return new DeviceModel[i];
        }
    };
}
