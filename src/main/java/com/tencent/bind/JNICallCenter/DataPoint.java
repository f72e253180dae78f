/*
 * Holds one device data point, keyed by a binder din and an id, together with its value, type,
 * label, source, status, unit and extra text, so it can be passed between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must write and read the fields in the
 * same sequence, because a Parcel has no field names and is read purely by position. toString
 * prints only the din, id and value.
 */
package com.tencent.bind.JNICallCenter;

import android.os.Parcel;
import android.os.Parcelable;

public class DataPoint implements Parcelable {
    public int valueType = 0;
    public long binderDin;
    public int id = 0;
    public int status = 0;
    public String label;
    public String source;
    public String value;
    public String unit;
    public String extra;


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[datapoint din=").append(binderDin);
        builder.append(" id=").append(id);
        builder.append(" value=").append(value);
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order (long, int, String, int, String, String, int, String, String) is the
        // wire format, so adding, removing or reordering a field means changing createFromParcel
        // the same way.
        out.writeLong(binderDin);
        out.writeInt(valueType);
        out.writeString(label);
        out.writeInt(id);
        out.writeString(source);
        out.writeString(value);
        out.writeInt(status);
        out.writeString(unit);
        out.writeString(extra);
    }

    public static final Creator<DataPoint> CREATOR = new Creator<DataPoint>() {

        @Override
        public DataPoint[] newArray(int size) {
            return new DataPoint[size];
        }

        @Override
        public DataPoint createFromParcel(Parcel in) {
            // Reads back in exactly the order writeToParcel wrote; reading one field out of place
            // would shift every later value into the wrong field.
            DataPoint point = new DataPoint();
            point.binderDin = in.readLong();
            point.valueType = in.readInt();
            point.label = in.readString();
            point.id = in.readInt();
            point.source = in.readString();
            point.value = in.readString();
            point.status = in.readInt();
            point.unit = in.readString();
            point.extra = in.readString();
            return point;
        }
    };
}
