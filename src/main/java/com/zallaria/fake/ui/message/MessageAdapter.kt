/*
 * Shows chat messages in rows built from chat_list_item, filling message text, time and the unread
 * marker for each item.
 */
package com.zallaria.fake.ui.message

import android.view.View
import android.view.ViewGroup

import com.zallaria.fake.R
import com.zallaria.fake.common.adapter.BaseAdapter
import com.zallaria.fake.common.adapter.BaseViewHolder
import com.zallaria.fake.data.response.MessageResult
import com.zallaria.fake.util.setGone

class MessageAdapter : BaseAdapter<MessageResult.MessageList, BaseViewHolder>(R.layout.chat_list_item) {
    override fun create(itemView: View, parent: ViewGroup, viewType: Int) = BaseViewHolder(itemView)

    override fun bind(holder: BaseViewHolder, item: MessageResult.MessageList) {
        holder.setText(R.id.chatMessage, item.msgTxt)
                .setText(R.id.chatDate, item.msgTime)

        val unreadPoint = holder.findView<View>(R.id.unreadPoint)
        // setGone gets true only when msgStatus equals 1; any other status, including 0, passes
        // false.
        unreadPoint.setGone(item.msgStatus == 1)
    }
}
