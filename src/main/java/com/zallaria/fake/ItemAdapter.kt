/*
 * Binds main-menu entries to rows built by BaseAdapter from the given layout and a mutable copy of
 * the entries. Each row shows the entry's title and its custom icon, or the default class icon
 * when it has none.
 */
package com.zallaria.fake

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zallaria.fake.common.adapter.BaseAdapter
import com.zallaria.fake.common.adapter.BaseViewHolder
import java.util.ArrayList

class ItemAdapter(list: ArrayList<*>, layoutRes: Int, items: List<MainActivity.MainMenuItem>) : BaseAdapter<MainActivity.MainMenuItem, BaseViewHolder>(layoutRes, items.toMutableList()) {
    override fun create(itemView: View, parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(itemView)
    }

    override fun bind(viewHolder: BaseViewHolder, item: MainActivity.MainMenuItem) {
        viewHolder.setText(R.id.title, item.title).loadImage(R.id.icon, if (item.hasCustomIcon) item.customIcon else R.drawable.ic_class)
        // Only the row at adapter position 2 has its icon tint cleared, so that icon shows in its
        // own colors.
        if (viewHolder.adapterPosition == 2) {
            val iconView = viewHolder.findView<ImageView>(R.id.icon)
            iconView.imageTintList = null
        }
    }
}
