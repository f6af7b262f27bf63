/*
 * Shows a three-column album grid for picking an image. When hosted by SelectGifActivity, it
 * registers itself with that activity and sets the toolbar title.
 */
package com.zallaria.fake.ui.image

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.zallaria.fake.R
import com.zallaria.fake.common.ui.AlbumFragment

class SelectGifFragment : AlbumFragment() {

    override var columnCount: Int = 3

    companion object {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val activity = this.activity as Activity
        if (activity is SelectGifActivity) {
            activity.setCurrentFragment(this)
            val text = activity.findViewById<TextView>(R.id.toolbarTitleText)
            text.text = getString(R.string.select_gif_title)
        }
        // The adapter and the null selection values are assigned before super.onActivityCreated,
        // so they are already in place when the base class setup runs.
        adapter = SelectImageAdapter()
        setSelection(null)
        setSelectionArgs(null)
        super.onActivityCreated(savedInstanceState)
    }

    override fun loadComplete() {
        super.loadComplete()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
