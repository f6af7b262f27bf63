/*
 * Builds file-list rows from the item lists held by FileBrowserAdapter, reusing recycled rows
 * through a ViewHolder stored as each row's plain tag. Icon and subtext visibility come from the
 * FileBrowserView settings and are applied only when a row is inflated. Title, subtext, icon and
 * the keyed type and path tags are refreshed on every getView call, so a clicked row's path can be
 * read back from its tag.
 */
package com.soltanix.ListLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltanix.View.FileBrowserAdapter;
import com.soltanix.View.FileBrowserView;
import com.zallaria.libraries.R;

import app.browser.model.AdapterData;
import app.browser.util.DensityUtil;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class ListAdapter extends FileBrowserAdapter {

    public ListAdapter(Context context, FileBrowserView browserView,
                              AdapterData adapterData) {
        super(context,browserView,adapterData.getItems());
        // overflow click listener; the instance is not kept
        new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOverflowClick(v);
            }
        };
        this.mContext = context;
        this.adapterData = adapterData;
        this.browserView = browserView;
    }

    /**
     * Implementation of the getView() method of the ListAdapter class.
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and
        // configured; otherwise the holder stored in its tag is reused.
        if (convertView == null)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_view_item, parent,false);

            //set listview item height
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
            // Each new row is fixed at 72 dp converted by DensityUtil; the cast works because
            // inflating with the parent and attachToRoot false gives the view its parent's layout
            // params.
            layoutParams.height = (int) DensityUtil.dp2px(72.0F, mContext);
            view.setLayoutParams(layoutParams);

            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.listViewLeftIcon);
            holder.subText = view.findViewById(R.id.listViewSubText);
            holder.titleText = view.findViewById(R.id.listViewTitleText);

            // Hiding the subtext's container leaves the title alone, so it is centered vertically;
            // recycled rows keep the setup they were inflated with.
            if(!browserView.isSubTextVisible())
            {
                ((View) holder.subText.getParent()).setVisibility(View.GONE);
                RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) holder.titleText.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.titleText.setLayoutParams(params);
            }

            if(!browserView.isIconVisible())
            {
                holder.icon.setVisibility(View.GONE);
            }
            else
            {
                holder.icon.setVisibility(View.VISIBLE);
            }

            // The holder takes the unkeyed tag slot, while type and path use keyed tags, so
            // neither overwrites it.
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        //set item title
        holder.titleText.setText(getTitles().get(position));

        // set the subtext
        holder.subText.setText(getSubTexts().get(position));

        // Type tags are set only inside this block, so with icons hidden a fresh row gets no type
        // tag and a recycled row keeps the one it already had.
        if(browserView.isIconVisible())
        {
            // The position's type code picks the icon and is copied into the type tag: 4, 0 and 1
            // get fixed icons, and 2 loads the item's own path.
            if(getTypes().get(position) == 4)
            {
                //folder icon
                holder.icon.setImageResource(R.mipmap.icon_folderblue);
                view.setTag(R.string.type,4);
            }
            else if (getTypes().get(position) == 0)
            {
                holder.icon.setImageResource(R.mipmap.icon_mp3);
                view.setTag(R.string.type,0);
            }
            else if (getTypes().get(position) == 2)
            {
                // Glide loads the file at this position's path into the icon, showing the
                // placeholder until it arrives.
                DrawableTypeRequest<String> request = Glide.with(mContext)
                        .load(getPaths().get(position));
                request.placeholder(R.mipmap.icon_png);
                request.into(holder.icon);
                view.setTag(R.string.type,2);

            }
            else if (getTypes().get(position) == 1)
            {
                holder.icon.setImageResource(R.mipmap.icon_avi);
                view.setTag(R.string.type,1);
            }
            else
            {
                // Any code not matched above, for example 7, gets the default icon and is stored
                // as type 3.
                holder.icon.setImageResource(R.mipmap.icon_default);
                view.setTag(R.string.type,3);
            }
        }

        //set the path
        view.setTag(R.string.path, getPaths().get(position));

        // Titles, subtexts, types and paths are all read at the same position, so each list needs
        // an entry there.
        return view;
    }

    /**
     * This is an empty method, It is provided for handling sub views clicks which you want to handle separately.
     * @param v A View.
     */
    public void onOverflowClick(View v){

    }

    /**
     * ViewHolder class keeps the views of a list item, so they are not looked up again
     * each time the row is reused.
     */
    static class ViewHolder {
        public TextView titleText;
        public TextView subText;
        public ImageView icon;
    }
}
