/*
 * Holds the fields of one push message and lets it travel between Android components as a
 * Parcelable. The only constructor shown is private and reads a Parcel, so instances come from
 * CREATOR, and the setters then fill or change fields. writeToParcel and the Parcel constructor
 * must keep the same field order, because a Parcel is read back by position.
 */
package com.dz.app.main.service.alipush;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 个推推送消息封装
 */
public class GetuiPushInfo implements Parcelable {
    private int infoType;
    private String infoTitle;
    private String infoContent;
    private String infoURL;
    private String infoURLApp;
    private String infoTime;
    private String infoExdata;

    /**
     * Every branch returns the stored string unchanged, so callers get null, empty, braced or
     * plain text exactly as it was set.
     */
    public String getInfoExdata() {
        if (!TextUtils.isEmpty(infoExdata)) {
            if (infoExdata.startsWith("{") && infoExdata.endsWith("}")) {
                return infoExdata;
            } else {
                return infoExdata;
            }
        }
        return infoExdata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is int type, then title, content, URL, app URL, time and extra data; a new
        // field must go in at the same position here and in the Parcel constructor.
        dest.writeInt(infoType);
        dest.writeString(infoTitle);
        dest.writeString(infoContent);
        dest.writeString(infoURL);
        dest.writeString(infoURLApp);
        dest.writeString(infoTime);
        dest.writeString(infoExdata);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later string into the wrong field.
     */
    private GetuiPushInfo(Parcel in) {
        infoType = in.readInt();
        infoTitle = in.readString();
        infoContent = in.readString();
        infoURL = in.readString();
        infoURLApp = in.readString();
        infoTime = in.readString();
        infoExdata = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays when unparceling.
     */
    public static final Parcelable.Creator<GetuiPushInfo> CREATOR = new Parcelable.Creator<GetuiPushInfo>() {

        @Override
        public GetuiPushInfo createFromParcel(Parcel source) {
            return new GetuiPushInfo(source);
        }

        @Override
        public GetuiPushInfo[] newArray(int i) {
            return new GetuiPushInfo[i];
        }
    };

    public String getInfoContent() {
        return infoContent;
    }

    public String getInfoTime() {
        return infoTime;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public int getInfoType() {
        return infoType;
    }

    public String getInfoURL() {
        return infoURL;
    }

    public String getInfoURLApp() {
        return infoURLApp;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }

    public void setInfoExdata(String infoExdata) {
        this.infoExdata = infoExdata;
    }

    public void setInfoTime(String infoTime) {
        this.infoTime = infoTime;
    }

    public void setInfoTitle(String infoTitle) {
        this.infoTitle = infoTitle;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public void setInfoURL(String infoURL) {
        this.infoURL = infoURL;
    }

    public void setInfoURLApp(String infoURLApp) {
        this.infoURLApp = infoURLApp;
    }
}
