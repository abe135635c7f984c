/*
 * Jump data that Android can pass as a Parcelable; the Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.dz.app.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 跳转信息
 */
class MessageEx(
    var title: String = "",
    var url: String = "",
    var funCode: String = "",
    var from: String? = null,
    var fromHashCode: Int = 0
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; null strings become empty, except from,
     * which may stay null.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
        funCode = parcel.readString() ?: ""
        from = parcel.readString()
        fromHashCode = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(url)
        dest.writeString(funCode)
        dest.writeString(from)
        dest.writeInt(fromHashCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when rebuilding instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MessageEx> {
        override fun createFromParcel(parcel: Parcel): MessageEx {
            return MessageEx(parcel)
        }

        override fun newArray(size: Int): Array<MessageEx?> {
            return arrayOfNulls(size)
        }
    }
}
