/*
 * Immutable title, subtitle and description text, built through Builder and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the three
 * strings in the same order, and CREATOR is the entry point the platform uses to rebuild
 * instances.
 */
package org.mivonia.commonlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionContent implements Parcelable {

    /**
     * Android looks up this public static field by name when unparceling, so it must keep this
     * exact name and type.
     */
    public static final Parcelable.Creator<SubscriptionContent> CREATOR = new Parcelable.Creator<SubscriptionContent>() {
        @Override
        public SubscriptionContent createFromParcel(Parcel in) {
            return new SubscriptionContent(in);
        }

        @Override
        public SubscriptionContent[] newArray(int size) {
            return new SubscriptionContent[size];
        }
    };
    public final String title;
    public final String subtitle;
    public final String description;

    private SubscriptionContent(String title, String subtitle, String description) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    private SubscriptionContent(Parcel parcel) {
        title = parcel.readString();
        subtitle = parcel.readString();
        description = parcel.readString();
    }

    /**
     * Every field starts null, so build() with no setters gives all three values null; Parcel
     * writes and reads null strings without error.
     */
    public static class Builder {

        private String title = null;
        private String subTitle = null;
        private String description = null;

        public SubscriptionContent build() {
            return new SubscriptionContent(title, subTitle, description);
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setSubtitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(description);
    }

}
