package com.zallaria.fake.ui.user

import android.view.View
import app.core.AppContext

class UserInfoActivity15(
    private val refresh: Runnable
) : View.OnClickListener {

    override fun onClick(it: View?) {
        // Each click queues another refresh, run on the main handler 400 ms later.
        AppContext.getMainHandler().postDelayed(refresh, 400L)
    }
}
