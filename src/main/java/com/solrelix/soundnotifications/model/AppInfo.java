/*
 * Holds an installed app's label, package name and icon, and flattens them into a Parcel. CREATOR
 * rebuilds an instance by reading the fields back in the same order that writeToParcel wrote them:
 * name, package, then the icon bitmap.
 */
package com.solrelix.soundnotifications.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable{
    public String appName;
    public String packageName;
    public Drawable appIcon;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the Bitmap is parcelled, so appIcon must be a BitmapDrawable; any other Drawable
        // fails this cast.
        Bitmap iconBitmap = ((BitmapDrawable) appIcon).getBitmap();
        parcel.writeString(appName);
        parcel.writeString(packageName);
        parcel.writeParcelable(iconBitmap, i);
    }

    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            AppInfo appInfo = new AppInfo();
            // These reads must keep the write order, or values land in the wrong fields.
            appInfo.appName = in.readString();
            appInfo.packageName = in.readString();
            // The icon is written as a Bitmap, so wrap it back into a drawable
            appInfo.appIcon = new BitmapDrawable((Bitmap) in.readParcelable(getClass().getClassLoader()));
            return appInfo;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
