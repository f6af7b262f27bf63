/*
 * Carries one page of a moment feed and lets it cross Android Parcel boundaries through
 * hand-written Parcelable code. MomentResult writes its paging integers, then a count and each
 * MomentList. Each MomentList writes its scalars and, before each nested list, that list's size.
 * The CREATOR objects read the values back in exactly the same order. Every field added or
 * reordered in a writeToParcel must be matched at the same position in its createFromParcel, or
 * all later reads shift.
 */
package com.zallaria.fake.data.response

import android.os.Parcel
import android.os.Parcelable

data class MomentResult(
    val lastPage: Int,
    val hasNextPage: Boolean,
    val prePage: Int,
    val pageSize: Int,
    val total: Int,
    val list: List<MomentList>
) : Parcelable {

    /**
     * Returning 0 declares that no file descriptors are among the parceled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.run {
            this?.writeInt(lastPage)
            // The Boolean is stored as an int, 1 or 0, and decoded with readInt() != 0 in
            // createFromParcel.
            this?.writeInt(if (hasNextPage) 1 else 0)
            this?.writeInt(prePage)
            this?.writeInt(pageSize)
            this?.writeInt(total)
            // The size is written before the items so the reader knows how many MomentList records
            // follow; an empty list writes just 0.
            this?.writeInt(list.size)
            list.forEach {
                // Items are written inline without a class name, so the reader must call
                // MomentList.createFromParcel directly rather than readParcelable.
                it.writeToParcel(this, 0)
            }

        }
    }

    data class MomentList(
        val isLike: Int,
        val publishFansInfoVoList: List<PublishFansList>,
        var reviewNum: Int,
        val publishNickName: String,
        val content: String,
        val publishId: String,
        var upNum: Int,
        var isUp: Int,
        val forwardNum: Int,
        val publishImgUrlsVoList: List<UploadImageResult>,
        val publishHotWordsVoList: List<HotTopic>,
        val publishCustomerId: String,
        val publishAvatarUrl: String,
        val publishTime: String,
        val publishDate: String,
        var isFans: Int,
        val publishGender: Int
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flag: Int) {
            parcel.run {
                this?.writeInt(isLike)
                // Fans are written as a count followed by each entry's four strings, with no class
                // name; with 2 fans the parcel holds 2, then eight strings.
                this?.writeInt(publishFansInfoVoList.size)
                publishFansInfoVoList.forEach {
                    it.writeToParcel(this, 0)
                }
                this?.writeInt(reviewNum)
                this?.writeString(publishNickName)
                this?.writeString(content)
                this?.writeString(publishId)
                this?.writeInt(upNum)
                this?.writeInt(isUp)
                this?.writeInt(forwardNum)

                this?.writeInt(publishImgUrlsVoList.size)
                publishImgUrlsVoList.forEach {
                    // writeParcelable records the class name before the contents, which is why the
                    // reader uses readParcelable with a class loader here.
                    this.writeParcelable(it, flag)
                }

                this?.writeInt(publishHotWordsVoList.size)
                publishHotWordsVoList.forEach {
                    this.writeParcelable(it, flag)
                }

                this?.writeString(publishCustomerId)
                this?.writeString(publishAvatarUrl)
                this?.writeString(publishTime)
                this?.writeString(publishDate)
                this?.writeInt(isFans)
                this?.writeInt(publishGender)
            }
        }

        companion object CREATOR : Parcelable.Creator<MomentList> {
            override fun createFromParcel(parcel: Parcel): MomentList {
                parcel.run {
                    // Kotlin evaluates constructor arguments left to right, so the reads happen in
                    // parameter order; that order must match writeToParcel field for field.
                    return MomentList(
                        readInt(),
                        mutableListOf<PublishFansList>().apply {
                            // The range is built once, so readInt() is consumed a single time as
                            // the count before the loop reads that many entries.
                            for (i in 0 until readInt()) {
                                add(PublishFansList.createFromParcel(parcel))
                            }
                        },
                        readInt(),
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readInt(),
                        readInt(),
                        readInt(),
                        mutableListOf<UploadImageResult>().apply {
                            for (i in 0 until readInt()) {
                                // The class loader of MomentList is used to resolve the stored
                                // class name; a null entry makes the !! throw.
                                add(readParcelable<UploadImageResult>(MomentList::class.java.classLoader)!!)
                            }
                        },
                        mutableListOf<HotTopic>().apply {
                            for (i in 0 until readInt()) {
                                add(readParcelable<HotTopic>(MomentList::class.java.classLoader)!!)
                            }
                        },
                        readString()!!,

                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readInt(),
                        readInt()
                    )
                }

            }

            override fun newArray(size: Int): Array<MomentList?> {
                return arrayOfNulls(size)

            }
        }
    }

    companion object CREATOR : Parcelable.Creator<MomentResult> {
        override fun createFromParcel(parcel: Parcel): MomentResult {
            parcel.run {

                // Arguments map to lastPage, hasNextPage, prePage, pageSize, total and the list,
                // matching the write order in writeToParcel.
                return MomentResult(
                    readInt(),
                    readInt() != 0,
                    readInt(),
                    readInt(),
                    readInt(),
                    mutableListOf<MomentList>().apply {
                        // Reads the count written before the list, then one MomentList per
                        // iteration, each consuming its full nested layout.
                        for (i in 0 until readInt()) {
                            add(MomentList.createFromParcel(parcel))
                        }
                    })
            }
        }

        /**
         * Supplies a null-filled array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<MomentResult?> {
            return arrayOfNulls(size)
        }
    }

    data class PublishFansList(
        val avatarUrl: String,
        val nickName: String,
        val customerId: String,
        val publishId: String
    ) : Parcelable {


        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the four strings in declaration order; createFromParcel reads them back in that
         * same order.
         */
        override fun writeToParcel(parcel: Parcel, flag: Int) {
            parcel.run {
                writeString(avatarUrl)
                writeString(nickName)
                writeString(customerId)
                writeString(publishId)
            }
        }


        companion object CREATOR : Parcelable.Creator<PublishFansList> {
            override fun createFromParcel(parcel: Parcel): PublishFansList {
                return PublishFansList(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<PublishFansList?> {
                return arrayOfNulls(size)
            }
        }
    }

}
