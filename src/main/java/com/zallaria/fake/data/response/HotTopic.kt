/*
 * Holds one trending-topic entry and parcels it, writing the optional rank as a presence flag
 * followed by the value only when present.
 */
package com.zallaria.fake.data.response

import android.os.Parcel
import android.os.Parcelable

data class HotTopic(
    val hotRank: Int?,
    val hotWord: String,
    val hotKey: String,
    val hotValue: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().run {
            // A flag of 0 means no rank was written, so nothing more is read. For example, rank 3
            // is written as 1 then 3 and read back as 3.
            return@run if (this != 0) parcel.readInt() else null
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null rank writes only the 0 flag, which keeps the string reads aligned.
        hotRank?.run {
            parcel.writeInt(1).also {
                parcel.writeInt(this)
            }
        } ?: parcel.writeInt(0)

        parcel.writeString(hotWord)
        parcel.writeString(hotKey)
        parcel.writeString(hotValue)
    }

    companion object CREATOR : Parcelable.Creator<HotTopic> {
        override fun createFromParcel(parcel: Parcel): HotTopic = HotTopic(parcel)

        override fun newArray(size: Int): Array<HotTopic?> = arrayOfNulls(size)
    }
}
