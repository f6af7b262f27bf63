package com.zallaria.fake.ui.user

import com.google.android.material.appbar.AppBarLayout

class UserInfoActivity17(
    private val canDrag: Boolean
) : AppBarLayout.Behavior.DragCallback() {

    /**
     * Fixed at construction: false stops the user dragging the AppBarLayout directly.
     */
    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
        return canDrag
    }
}
