/*
 * Holds one index entry (id, display name, description and main-chart flag) and converts it to and
 * from JSON for the SharedPreferences cache and to a Parcel for Intent extras. The JSON form
 * stores isMainSkill under the key "flag". The Parcel form writes id, name, desc and then the flag
 * as a one-element boolean array, and the private Parcel constructor must read them back in that
 * same order.
 */
package com.velvono.quote.index;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指标实体类，基本属性用于本地缓存
 */
public class IndexCacheData implements Parcelable {
    public String id; // 指标ID，唯一的标识符
    public String name; // 指标名称。本地控制多语言。
    public String desc; // 指标的内容简介。本地控制多语言
    public boolean isMainSkill = true; // 默认是主图指标

    /**
     * A null object is ignored; missing keys become "" and a missing flag becomes true.
     */
    public void toAttrs(JSONObject jso) {
        if (null != jso) {
            id = jso.optString("id", "");
            desc = jso.optString("desc", "");
            name = jso.optString("name", "");
            isMainSkill = jso.optBoolean("flag", true);
        }
    }

    /**
     * Null or empty strings are written as "", so a round trip through toAttrs gives "" rather
     * than null.
     */
    public JSONObject toJson() {
        JSONObject jso = new JSONObject();
        try {
            jso.put("id", TextUtils.isEmpty(id) ? "" : id);
            jso.put("desc", TextUtils.isEmpty(desc) ? "" : desc);
            jso.put("name", TextUtils.isEmpty(name) ? "" : name);
            jso.put("flag", isMainSkill);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(desc);
        // The flag goes out as a one-element array, and the reader allocates exactly one slot, so
        // both sides must keep this single-element shape.
        dest.writeBooleanArray(new boolean[] {isMainSkill});
    }

    public static final Parcelable.Creator<IndexCacheData> CREATOR = new Parcelable.Creator<IndexCacheData>() {

        @Override
        public IndexCacheData createFromParcel(Parcel source) {
            return new IndexCacheData(source);
        }

        @Override
        public IndexCacheData[] newArray(int size) {
            return new IndexCacheData[size];
        }
    };

    public IndexCacheData() {}

    /**
     * name and desc stay null here; getAllDefaultSkillList fills them in afterwards.
     */
    public IndexCacheData(String id, boolean isMainSkill) {
        this.id = id;
        this.isMainSkill = isMainSkill;
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them.
     */
    private IndexCacheData(Parcel source) {
        id = source.readString();
        name = source.readString();
        desc = source.readString();

        boolean[] ismain = new boolean[1];
        source.readBooleanArray(ismain);
        isMainSkill = ismain[0];
    }
}
