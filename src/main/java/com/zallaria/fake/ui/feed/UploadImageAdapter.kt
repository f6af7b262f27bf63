/*
 * Shows each UploadImageResult as one item_upload_image row by passing its imgUrl to the holder's
 * loadImage for item_image. create only wraps the inflated view, and the adapter keeps no state of
 * its own.
 */
package com.zallaria.fake.ui.feed

import android.view.View
import android.view.ViewGroup
import com.zallaria.fake.R
import com.zallaria.fake.common.adapter.BaseAdapter
import com.zallaria.fake.common.adapter.BaseViewHolder
import com.zallaria.fake.data.response.UploadImageResult

class UploadImageAdapter :
    BaseAdapter<UploadImageResult, BaseViewHolder>(R.layout.item_upload_image) {

    override fun create(itemView: View, parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(itemView)
    }

    override fun bind(holder: BaseViewHolder, item: UploadImageResult) {
        holder.loadImage(R.id.item_image, item.imgUrl)
    }
}
