/*
 * Shows album images in a RecyclerView. Tapping an image opens the image-cropping screen for it
 * and posts its MIME type on the default EventBus. Callers pass the list through setImageList and
 * the cell edge length through setImageSize. Both values are read only during binding, and neither
 * setter notifies the adapter, so callers must refresh it themselves. The crop aspect ratio and
 * output size come from the two-argument constructor; the no-argument constructor leaves both at
 * 0.
 */
package com.zallaria.fake.common.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.ToastUtilsKt.showToast
import app.core.prefs.AndroidInfo
import com.bumptech.glide.Glide
import com.zallaria.fake.R
import com.zallaria.fake.common.model.Image
import com.zallaria.fake.event.ImageTypeEvent
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus

open class AlbumAdapter() : RecyclerView.Adapter<AlbumAdapter.ViewHolder>() {

    /**
     * The crop width and height serve as both the fixed aspect ratio and the requested output size
     * of the cropped image.
     */
    private var cropWidth: Int = 0
    private var cropHeight: Int = 0
    /**
     * Edge length applied to each cell's width and height and to Glide's target size; 0 until
     * setImageSize is called.
     */
    protected var mImageSize: Int = 0
    var mContext: Context? = null
    var mImageList: List<Image> = ArrayList()

    constructor(cropWidth: Int, cropHeight: Int): this() {
        this.cropWidth = cropWidth
        this.cropHeight = cropHeight
    }

    fun setImageList(imageList: List<Image>) {
        this.mImageList = imageList
    }

    fun setImageSize(imageSize: Int) {
        this.mImageSize = imageSize
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumAdapter.ViewHolder {
        // The context is taken from the first parent only when none was assigned before. Taps can
        // open the cropper only if this context is an Activity.
        if (mContext == null) {
            mContext = parent.context
        }
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_picture, parent, false)
        val viewHolder = ViewHolder(view)
        viewHolder.image.setOnClickListener {
            if (mContext is Activity) {
                val activity = mContext as Activity
                // The position is read at click time rather than when the holder is created,
                // because the holder is reused for other items.
                val position = viewHolder.adapterPosition
                // A holder whose data changed before the next layout has no position yet.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val uri = mImageList[position].uri
                // open the crop screen for the tapped image
                CropImage.activity(uri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(cropWidth, cropHeight)
                        .setActivityTitle(AndroidInfo.instance.getString(R.string.crop_title))
                        .setRequestedSize(cropWidth, cropHeight)
                        .setCropMenuCropButtonIcon(R.drawable.crop_menu_color)
                        .start(activity)
                // The type event is posted right after the crop screen is started, so subscribers
                // receive the MIME type of the image being cropped.
                Logger.d("选中的图片类型：${mImageList[position].mimeType}")
                EventBus.getDefault().post(ImageTypeEvent(mImageList[position].mimeType))
            } else {
                // the context is not an activity
                showToast(AndroidInfo.instance.getString(R.string.activity_is_invalid))
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: AlbumAdapter.ViewHolder, position: Int) {
        // The existing layout params are resized on every bind, so each cell becomes an mImageSize
        // by mImageSize square.
        holder.image.layoutParams.width = mImageSize
        holder.image.layoutParams.height = mImageSize
        val image = mImageList[position]
        // GIFs are loaded with asGif so they play as animations; every other type loads as a still
        // image. Both use the same placeholder and square target size.
        if (image.mimeType == "image/gif") {
            Glide.with(mContext)
                    .load(image.uri)
                    .asGif()
                    .placeholder(R.drawable.placeholder)
                    .override(mImageSize, mImageSize)
                    .into(holder.image)
        } else {
            Glide.with(mContext)
                    .load(image.uri)
                    .placeholder(R.drawable.placeholder)
                    .override(mImageSize, mImageSize)
                    .into(holder.image)
        }
    }

    override fun getItemCount(): Int = mImageList.size


    companion object {
        private const val TAG = "AlbumAdapter"
    }

    /**
     * Holds the single albumImage view from item_picture, looked up once when the holder is
     * created.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.albumImage)
    }
}
