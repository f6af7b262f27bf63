/*
 * Dismisses the dialog given at construction when any view it is set on is clicked.
 */
package com.zallaria.fake

import android.view.View
import androidx.appcompat.app.AppCompatDialog

class DismissClickListener(private val alertDialog: AppCompatDialog): View.OnClickListener {
    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }

}
