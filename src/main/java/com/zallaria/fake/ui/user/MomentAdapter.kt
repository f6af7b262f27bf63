/*
 * Shows each moment as a square grid cell a third of the screen wide: the first image's colour
 * fills the cell while Glide loads that image's thumbnail, then the text and like count are set.
 * BaseAdapter inflates item_user_moment for each row, create wraps that view in a plain
 * BaseViewHolder, and bind fills it for each item.
 */
package com.zallaria.fake.ui.user

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.zallaria.fake.R
import com.zallaria.fake.activity.ImageUrls
import com.zallaria.fake.common.adapter.BaseAdapter
import com.zallaria.fake.common.adapter.BaseViewHolder
import com.zallaria.fake.data.response.MomentResult
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class MomentAdapter : BaseAdapter<MomentResult.MomentList, BaseViewHolder>(R.layout.item_user_moment) {

    override fun create(itemView: View, parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(itemView)
    }

    override fun bind(holder: BaseViewHolder, item: MomentResult.MomentList) {
        // Only the first entry of publishImgUrlsVoList is used, both for the colour and for the
        // thumbnail, so each item needs at least one image or index 0 throws.
        val photoView = holder.findView<ImageView>(R.id.image)
        val container = holder.findView<FrameLayout>(R.id.layout)
        // 动态占位
        photoView.setBackgroundColor(item.publishImgUrlsVoList[0].getColorFormat())
        // 设置大小
        val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Square cell a third of the screen width, e.g. 1080 gives 360x360; the image URL is
        // requested at that same width.
        val targetWidth = ScreenUtils.getScreenWidth() / 3
        // Width and height share one value, so the cell stays square on any screen.
        lp.width = targetWidth
        lp.height = targetWidth
        // These new RecyclerView.LayoutParams replace the container's XML params on every bind, so
        // a recycled view never keeps an older size.
        container.layoutParams = lp
        // 加载动态图片
        Glide.with(holder.getContext())
            .load(ImageUrls.Companion.buildThumbUrl(item.publishImgUrlsVoList[0], ScreenUtils.getScreenWidth() / 3))
            .placeholder(R.drawable.svg_girl_placeholder_3)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(photoView)

        // upNum is turned into a string first, so the like count is shown as text.
        holder.setText(R.id.text, item.content)
            .setText(R.id.like, item.upNum.toString())
    }
}
