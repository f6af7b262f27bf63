/*
 * Dismisses the bottom-sheet dialog it was built with when clicked, without using the clicked
 * view.
 */
package com.zallaria.fake.ui.feed

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

class LazyFeedDetailDismissListener(private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
