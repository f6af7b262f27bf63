/*
 * Carries one user's profile, follow counts and relationship flags, and passes it between Android
 * components as a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR gives that constructor to the framework.
 */
package com.zallaria.fake.data.response

import android.os.Parcel
import android.os.Parcelable

data class FriendResult(
    val firstName: String,
    val gender: Int,
    val avatarUrl: String,
    val nickName: String,
    val customerId: String,
    var isFans: Int,
    val isFriend: Int,
    val description: String,
    val publishCount: Int,
    val fans: Int
) : Parcelable {
    /**
     * Each string read uses !!, so a Parcel holding null for any String field throws instead of
     * building an instance.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * The write order must match the constructor's read order, so a new field goes at the same
     * position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeInt(gender)
        parcel.writeString(avatarUrl)
        parcel.writeString(nickName)
        parcel.writeString(customerId)
        parcel.writeInt(isFans)
        parcel.writeInt(isFriend)
        parcel.writeString(description)
        parcel.writeInt(publishCount)
        parcel.writeInt(fans)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendResult> {
        override fun createFromParcel(parcel: Parcel): FriendResult = FriendResult(parcel)

        override fun newArray(size: Int): Array<FriendResult?> = arrayOfNulls(size)
    }
}
