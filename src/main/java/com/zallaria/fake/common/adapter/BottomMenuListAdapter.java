/*
 * Binds a list of strings to bottom-sheet rows. Each row is inflated from item_bottom_sheet, and
 * its string is written into the view with id text; the list starts empty.
 */
package com.zallaria.fake.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zallaria.fake.R;

public final class BottomMenuListAdapter extends BaseAdapter<String, BaseViewHolder> {

    public BottomMenuListAdapter() {
        super(R.layout.item_bottom_sheet, new java.util.ArrayList<>());
    }

    @Override
    public BaseViewHolder create(View itemView, ViewGroup parent, int viewType) {
        return new BaseViewHolder(itemView);
    }

    @Override
    public void bind(BaseViewHolder holder, String item) {
        holder.setText(R.id.text, item);
    }
}
