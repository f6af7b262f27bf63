/*
 * Fills the picture grid and turns a tap into the hosting activity's result. Binding loads each
 * item's uri through Glide into a square cell. A tap checks the file's size and shape, then
 * returns its uri and mime type and finishes the activity. A long press plays the cell's GIF until
 * the finger lifts or the gesture is cancelled. The long-click and touch listeners share
 * pressedGif to do this.
 */
package com.zallaria.fake.ui.image

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import app.core.prefs.AndroidInfo
import app.util.ToastUtilsKt.showToast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.zallaria.fake.R
import com.zallaria.fake.common.adapter.AlbumAdapter
import com.zallaria.fake.extension.glide.AutoPlayGifTarget
import com.zallaria.fake.extension.glide.GlideUtil
import com.orhanobut.logger.Logger

class SelectImageAdapter : AlbumAdapter() {

    // GIF being played while the item is held down
    private var pressedGif: GifDrawable? = null

    companion object

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The context is taken from the first parent and reused afterwards, including by
        // Glide.with in onBindViewHolder.
        if (mContext == null) {
            mContext = parent.context
        }
        val holder = ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_picture, parent, false))
        holder.image.setOnClickListener {
            if (mContext is Activity) {
                val activity = mContext as Activity
                // The position is read when the click happens, not when the holder is created,
                // because the holder may since have been rebound to another item.
                val adapterPosition = holder.adapterPosition
                val image = mImageList[adapterPosition]
                // Files over 20 MB are rejected
                if (image.size > 1024 * 1024 * 20) {
                    showToast(AndroidInfo.instance.getString(R.string.image_too_large))
                    return@setOnClickListener
                }
                // A height/width ratio of 1.5 or more is rejected: 600x900 gives 1.5 and fails,
                // while 600x899 passes. Zero or unknown dimensions skip the check, which also
                // avoids dividing by zero.
                if (image.width > 0 && image.height > 0 && image.height.toFloat() / image.width >= 1.5f) {
                    showToast(AndroidInfo.instance.getString(R.string.image_too_long))
                    return@setOnClickListener
                }
                val imageType = image.mimeType
                Logger.d("选中的图片类型：" + image.mimeType)
                // The caller reads the "image_uri" and "image_type" extras from this RESULT_OK
                // intent.
                val data = Intent()
                data.putExtra("image_uri", image.uri)
                data.putExtra("image_type", imageType)
                activity.setResult(Activity.RESULT_OK, data)
                activity.finish()
            } else {
                showToast(AndroidInfo.instance.getString(R.string.activity_is_invalid))
            }
        }
        holder.image.setOnLongClickListener {
            pressedGif = GlideUtil.getGifDrawable(holder.image)
            pressedGif?.start()
            // Returning false leaves the long press unconsumed, so the touch listener below still
            // decides what happens on release.
            false
        }
        holder.image.setOnTouchListener { _, event ->
            val action = event.action
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // While a GIF is playing, returning true on release keeps the view's own touch
                // handling from seeing the up event. As a result, ending a long press does not
                // also select the item.
                if (pressedGif != null) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        pressedGif!!.stop()
                        pressedGif = null
                    }
                    return@setOnTouchListener true
                }
            }
            // All other events fall through to the view's normal press and click handling.
            false
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cell is forced square at mImageSize, and the same size is passed to override so the
        // decoded image matches the cell.
        holder.image.layoutParams.width = mImageSize
        holder.image.layoutParams.height = mImageSize
        val image = mImageList[position]
        val builder = Glide.with(mContext)
                .load(image.uri)
        builder.diskCacheStrategy(DiskCacheStrategy.SOURCE)
        builder.placeholder(R.drawable.placeholder)
        builder.override(mImageSize, mImageSize)
        builder.into(AutoPlayGifTarget(holder.image, false))
    }
}
