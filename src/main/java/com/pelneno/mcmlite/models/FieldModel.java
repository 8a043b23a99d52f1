/*
 * Holds a name, a value and an image string, and can be passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in the same order: name, value,
 * image.
 */
package com.pelneno.mcmlite.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldModel implements Parcelable {
    private String name = "";
    private String value = "";
    private String image = "";

    public FieldModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Reordering either method alone
     * would put values into the wrong fields.
     */
    protected FieldModel(Parcel in) {
        name = in.readString();
        value = in.readString();
        image = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(image);
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild single objects and arrays from a
     * Parcel.
     */
    public static final Creator<FieldModel> CREATOR = new Creator<FieldModel>() {
        @Override
        public FieldModel createFromParcel(Parcel source) {
            return new FieldModel(source);
        }

        @Override
        public FieldModel[] newArray(int size) {
            return new FieldModel[size];
        }
    };
}
