package com.zallaria.fake.ui.user

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98_2
import com.zallaria.fake.R
import com.zallaria.fake.activity.ImageUrls
import com.zallaria.fake.common.adapter.BaseAdapter
import com.zallaria.fake.common.adapter.BaseViewHolder
import com.zallaria.fake.data.response.MomentResult
import u8836u9c45u9f15.u8836u9c45u9f15.u8836u9c45u9f15.u9f15u8836u9c45u7229u9b1au8836u9b1a
import u8836u9c45u9f15.u8836u9c45u9f15.u8836u9c45u9f15.u8c9cu8c9cu7cf4u8836u9f15u8836u7cf4.u9b1au98b1.u9b1au9b1au9dd9u8c9cu7c72_2

class MomentAdapter : BaseAdapter<MomentResult.MomentList, BaseViewHolder>(R.layout.item_moment) {

    override fun create(itemView: View, parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(itemView)
    }

    /**
     * Only publishImgUrlsVoList[0] is used, for both the placeholder color and the loaded picture,
     * so an empty list throws.
     */
    override fun bind(holder: BaseViewHolder, item: MomentResult.MomentList) {
        val photoView = holder.getView<ImageView>(R.id.image)
        val container = holder.getView<FrameLayout>(R.id.layout)
        // 动态占位
        photoView.setBackgroundColor(item.publishImgUrlsVoList[0].colorFormat)
        // 设置大小
        val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Square cell a third of what 蠶鱅鼕() returns, e.g. 1080 gives 360x360; the image URL is
        // requested at that same width.
        val targetWidth = u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98_2.蠶鱅鼕() / 3
        lp.width = targetWidth
        lp.height = targetWidth
        container.layoutParams = lp
        // 加载动态图片
        u9f15u8836u9c45u7229u9b1au8836u9b1a.鬚鬚鷙貜籲(holder.context)
            .蠶鱅鼕(ImageUrls.getUrl(item.publishImgUrlsVoList[0], u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98_2.蠶鱅鼕() / 3))
            .蠶鱅鼕_5(R.drawable.svg_girl_placeholder_3)
            .蠶鱅鼕_7(u9b1au9b1au9dd9u8c9cu7c72_2.SOURCE)
            .蠶鱅鼕(photoView)

        holder.setText(R.id.text, item.content)
            .setText(R.id.like, item.upNum.toString())
    }
}
