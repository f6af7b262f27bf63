package com.zallaria.fake.ui.user

import android.view.View
import app.core.android.mainHandler

class UserInfoActivity15(
    private val refresh: Runnable
) : View.OnClickListener {

    override fun onClick(it: View?) {
        // Each click queues another refresh, run on the main handler 400 ms later.
        mainHandler.postDelayed(refresh, 400L)
    }
}
