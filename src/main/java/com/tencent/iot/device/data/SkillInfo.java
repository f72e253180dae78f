/*
 * A Parcelable pair of a skill id and a skill name. The fields have no setters or getters, so only
 * the Parcel constructor fills them, and an instance from the no-argument constructor parcels two
 * nulls. toString exposes both values for logging.
 */
package com.tencent.iot.device.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SkillInfo implements Parcelable {
    private String skillId;
    private String skillName;


    public SkillInfo() {
    }
    protected SkillInfo(Parcel in) {
        this.skillId = in.readString();
        this.skillName = in.readString();
    }


    @Override
    public String toString() {
        return "SkillInfo{" +
                "skillId='" + skillId + '\'' +
                ", skillName='" + skillName + '\'' +
                '}';
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them.
        dest.writeString(skillId);
        dest.writeString(skillName);
    }

    public static final Creator<SkillInfo> CREATOR = new Creator<SkillInfo>() {
        @Override
        public SkillInfo createFromParcel(Parcel parcel) {
            return new SkillInfo(parcel);
        }

        @Override
        public SkillInfo[] newArray(int i) {
            return new SkillInfo[i];
        }
    };
}
