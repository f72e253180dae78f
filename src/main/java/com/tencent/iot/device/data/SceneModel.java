/*
 * Describes a scene by id, name, description, ability list and icon URL, and parcels those five
 * fields in a fixed order that writeToParcel and the Parcel constructor share.
 */
package com.tencent.iot.device.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.DataModel;

public class SceneModel implements Parcelable, DataModel {
    private String id;
    private String name;
    private String desc;
    /**
     * Unlike DeviceModel, setAbility stores the caller's list itself and accepts null, which
     * replaces this initial empty list; a null list is written as a null marker and comes back
     * null.
     */
    private ArrayList<String> ability = new ArrayList<>();
    private String iconUrl;

    public ArrayList<String> getAbility() {
        return ability;
    }

    public void setAbility(ArrayList<String> ability) {
        this.ability = ability;
    }

    public String getId() {
        return id;
    }

    public SceneModel(){}

    protected SceneModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.desc = in.readString();
        this.ability = in.createStringArrayList();
        this.iconUrl = in.readString();
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, name, desc, ability, iconUrl must match the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeStringList(this.ability);
        dest.writeString(this.iconUrl);
    }

    /**
     * Required by Parcelable; createFromParcel hands the parcel to the protected Parcel
     * constructor.
     */
    public static final Creator<SceneModel> CREATOR = new Creator<SceneModel>() {
        @Override
        public SceneModel createFromParcel(Parcel parcel) {
            return new SceneModel(parcel);
        }

        @Override
        public SceneModel[] newArray(int i) {
            return new SceneModel[i];
        }
    };

}
