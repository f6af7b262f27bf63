/*
 * Queries MediaStore once the host activity exists and turns each row into an Image with its
 * content URI, size, MIME type, width and height. It then gives the list and a cell size to the
 * adapter and attaches the adapter to the grid.
 */
package com.zallaria.fake.common.ui

import android.content.ContentUris
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zallaria.fake.common.adapter.AlbumAdapter
import com.zallaria.fake.common.model.Image

/**
 * A grid of columnCount square cells showing the device's images, newest first. Subclasses set
 * adapter, selection and selectionArgs (a MediaStore filter) before calling
 * super.onActivityCreated, which loads the images and then calls loadComplete.
 */
open class AlbumFragment : Fragment() {

    open var columnCount = 4
    lateinit var adapter: AlbumAdapter
    /**
     * Both null by default, which queries every image on external storage.
     */
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun setSelection(selection: String?) {
        this.selection = selection
    }

    fun setSelectionArgs(selectionArgs: Array<String>?) {
        this.selectionArgs = selectionArgs
    }

    /**
     * onActivityCreated casts view back to RecyclerView, so a subclass overriding this must still
     * return one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT)
        val images = ArrayList<Image>()
        // Columns are read by index, so their order above decides what each getter returns; use
        // closes the cursor, and a null cursor leaves the list empty.
        requireContext().contentResolver.query(uri, columns, selection, selectionArgs, "${MediaStore.MediaColumns.DATE_ADDED} DESC")?.use {
            while (it.moveToNext()) {
                images.add(Image(ContentUris.withAppendedId(uri, it.getLong(0)), it.getLong(1), it.getString(2), it.getInt(3), it.getInt(4)))
            }
        }
        adapter.setImageList(images)
        // Cell size is screen width over columns: 1080 px with 4 columns gives 270 px cells.
        adapter.setImageSize(resources.displayMetrics.widthPixels / columnCount)
        val grid = view as RecyclerView
        grid.layoutManager = GridLayoutManager(requireContext(), columnCount)
        grid.adapter = adapter
        loadComplete()
    }

    /** Called once the images are in the grid. */
    open fun loadComplete() {
    }
}
