/*
 * Inflates the state layout once and adds it as parent's last child, so it draws over earlier
 * children; show and hide then switch its three views by id.
 */
package com.zallaria.fake.common.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import com.zallaria.fake.R

/**
 * The loading, no-content and load-error views of base_load_state, added on top of parent.
 */
internal class LoadStateViews(parent: ViewGroup) {

    /**
     * Inflated without attaching and added in init, so it gets parent's layout params and is added
     * exactly once per instance.
     */
    private val root: View = LayoutInflater.from(parent.context).inflate(R.layout.base_load_state, parent, false)

    init {
        parent.addView(root)
    }

    /**
     * Shows the view with this id, with the text if one is given, and hides the other two; 0 hides
     * all three.
     */
    fun show(@IdRes id: Int, text: String? = null) {
        for (viewId in intArrayOf(R.id.loading, R.id.noContentView, R.id.loadErrorView)) {
            root.findViewById<View>(viewId)!!.visibility = if (viewId == id) View.VISIBLE else View.GONE
        }
        // The text goes to the view shown, so id must be one of the three and a TextView whenever
        // text is given.
        if (text != null) root.findViewById<TextView>(id)!!.text = text
    }

    fun hide(@IdRes id: Int) {
        root.findViewById<View>(id)!!.visibility = View.GONE
    }
}
