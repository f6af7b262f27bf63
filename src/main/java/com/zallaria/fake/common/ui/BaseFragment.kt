/*
 * Gives fragments the state views and expiry handling of BaseActivity: onViewCreated lays a
 * LoadStateViews over the root view, and onOverdue defers to the host.
 */
package com.zallaria.fake.common.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zallaria.fake.R

/**
 * Base of the list fragments: the loading and no-content views lie over its view, and a 403 goes
 * to the host BaseActivity.
 */
open class BaseFragment : Fragment() {

    private var stateViews: LoadStateViews? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A root that isn't a ViewGroup gets no state views, and the state methods then do
        // nothing.
        stateViews = (view as? ViewGroup)?.let { LoadStateViews(it) }
    }

    fun startLoading() {
        stateViews?.show(R.id.loading)
    }

    /** Hides the loading and no-content views. */
    open fun loadFinished() {
        stateViews?.show(0)
    }

    fun showNoContentView(content: String) {
        stateViews?.show(R.id.noContentView, content)
    }

    fun onOverdue() {
        (activity as? BaseActivity)?.onOverdue()
    }
}
