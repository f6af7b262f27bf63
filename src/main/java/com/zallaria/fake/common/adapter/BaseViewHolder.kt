/*
 * A RecyclerView view holder that finds child views by id and keeps each found view in viewList,
 * so later calls skip findViewById. Each setter looks the view up in the cache first, casts it to
 * the type it needs, and then applies text, an image or the gone flag. All setters except the list
 * form of isGone return the holder, so calls can be chained, e.g. setText(id,
 * text).isGone(otherId, true).
 */
package com.zallaria.fake.common.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.zallaria.fake.R
import com.zallaria.fake.util.setGone
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Cache of child views keyed by view id. It stays public because the public inline findView
     * reads it, and a public inline function may only use public members.
     */
    val viewList = SparseArray<View>()

    fun getContext() : Context {
        return itemView.context
    }

    // Looks the view up once and caches it by id
    inline fun <reified T : View> findView(@IdRes id: Int) : T {
        // Because T is reified, the cast is checked at runtime, e.g. findView<TextView>(id) fails
        // with ClassCastException if that id is an ImageView.
        var view = viewList.get(id) as T?
        if (view == null) {
            view = itemView.findViewById(id)
            viewList.put(id, view)
        }
        return view as T
    }

    fun setText(@IdRes id: Int, textContent: CharSequence): BaseViewHolder {
        var viewIv = viewList.get(id)
        if (viewIv == null) {
            viewIv = itemView.findViewById(id)
            viewList.put(id, viewIv)
        }
        // Throws ClassCastException if the cached view for this id is not a TextView.
        val textView = viewIv as TextView
        textView.text = textContent
        return this
    }

    fun loadImage(@IdRes id: Int, imgRes: Int): BaseViewHolder {
        var viewIv = viewList.get(id)
        if (viewIv == null) {
            viewIv = itemView.findViewById(id)
            viewList.put(id, viewIv)
        }
        val imageView = viewIv as ImageView
        imageView.setImageResource(imgRes)
        return this
    }

    fun loadImage(@IdRes id: Int, drawable: Drawable): BaseViewHolder {
        var viewIv = viewList.get(id)
        if (viewIv == null) {
            viewIv = itemView.findViewById(id)
            viewList.put(id, viewIv)
        }
        val imageView = viewIv as ImageView
        imageView.setImageDrawable(drawable)
        return this
    }

    fun loadImage(@IdRes id: Int, imageUrl: String, thumbnailRatio: Float = 0.6F): BaseViewHolder {
        var viewIv = viewList.get(id)
        if (viewIv == null) {
            viewIv = itemView.findViewById(id)
            viewList.put(id, viewIv)
        }
        val imageView = viewIv as ImageView
        // Glide shows default_image while loading and image_load_error on failure. thumbnail(0.6F)
        // first shows a copy at 0.6 times the target size, and SOURCE keeps the downloaded data in
        // the disk cache.
        Glide.with(imageView.context)
                .load(imageUrl)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.image_load_error)
                .thumbnail(thumbnailRatio)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView)
        return this
    }

    fun isGone(@IdRes id: Int, gone: Boolean) : BaseViewHolder {
        var viewIv = viewList.get(id)
        if (viewIv == null) {
            viewIv = itemView.findViewById(id)
            viewList.put(id, viewIv)
        }
        viewIv.setGone(gone)
        return this
    }

    /**
     * Unlike the single-id form, this returns nothing, so it can only end a call chain.
     */
    fun isGone(ids: List<Int>, gone: Boolean) {
        ids.forEach {
            var viewIv = viewList.get(it)
            if (viewIv == null) {
                viewIv = itemView.findViewById(it)
                viewList.put(it, viewIv)
            }
            viewIv.setGone(gone)
        }
    }

}
