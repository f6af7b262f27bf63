package com.zallaria.fake.data.response

import android.graphics.Color
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes all four properties, so the object can travel in Bundles.
 */
@Parcelize
data class UploadImageResult(
    val imgUrl: String,
    val width: Int,
    val height: Int,
    val color: String
) : Parcelable {

    /**
     * Converts the color string to a color int, replacing its first two characters with "#".
     */
    fun getColorFormat(): Int {
        // Drops the first two characters, e.g. "0xFF8800" becomes "#FF8800"; throws if shorter or
        // unparsable.
        return Color.parseColor(
            StringBuilder()
                .append("#")
                .append(color.substring(2, color.length)).toString()
        )
    }
}
