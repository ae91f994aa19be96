/*
 * Holds one category's id, name and interest flag so it can be passed as an Android Parcel.
 * writeToParcel writes the id, then the name, then the flag as one byte. The Parcel constructor
 * reads them back in that same order. The static CREATOR is what the platform calls to rebuild
 * single instances and arrays.
 */
package com.pelraren.mapview;

import android.os.Parcel;
import android.os.Parcelable;

public class UserIterest implements Parcelable {
    /**
     * The platform finds this field by its name CREATOR; it is not final, so setCREATOR can
     * replace it for every later unparceling.
     */
    public static Parcelable.Creator<UserIterest> CREATOR = new Parcelable.Creator<UserIterest>() {
        @Override
        public UserIterest createFromParcel(Parcel source) {
            return new UserIterest(source);
        }

        @Override
        public UserIterest[] newArray(int size) {
            return new UserIterest[size];
        }
    };
    private String categoryName = "";
    private int categoryId = 0;
    private boolean isInterested = false;

    public UserIterest(int categoryIdp, String categoryNamep, boolean isInterestedp) {
        categoryId = categoryIdp;
        categoryName = categoryNamep;
        isInterested = isInterestedp;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; changing one side alone
     * misassigns every value after the change.
     */
    public UserIterest(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        isInterested = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeByte((byte) (isInterested ? 1 : 0));
    }

    /**
     * Refills an existing instance using the same field order as the Parcel constructor.
     */
    private void readFromParcel(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
        isInterested = in.readByte() != 0;
    }

    /**
     * @return the categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * @param categoryName
     *            the categoryName to set
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * @return the categoryId
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * @param categoryId
     *            the categoryId to set
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @return the isInterested
     */
    public boolean isInterested() {
        return isInterested;
    }

    /**
     * @param isInterested
     *            the isInterested to set
     */
    public void setInterested(boolean isInterested) {
        this.isInterested = isInterested;
    }

    public static Parcelable.Creator<UserIterest> getCREATOR() {
        return CREATOR;
    }

    public static void setCREATOR(Parcelable.Creator<UserIterest> cREATOR) {
        CREATOR = cREATOR;
    }

}
