/*
 * Gson maps each public String field from the JSON key in its SerializedName annotation, so
 * renaming a field keeps the mapping but changing the annotation breaks it.
 */
package com.dz.app.main.user.bean;

import com.google.gson.annotations.SerializedName;

public class AppConfigBean {

    @SerializedName("H5_SERVER")
    public String h5ServerUrl;

    @SerializedName("SOFT_TEACH_LINK")
    public String softTechLink;

    @SerializedName("K_QUOTA_LINK")
    public String quoteIndexVideoLink;

    @SerializedName("CODE_LOGIN")
    public String isCodeLogin;

    @SerializedName("PAY_SWITCH")
    public String checkState;

    @SerializedName("amRoom")
    public String amLiveRoom;

    @SerializedName("pmRoom")
    public String pmLiveRoom;

}
