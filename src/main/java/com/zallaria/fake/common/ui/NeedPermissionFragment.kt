/*
 * Holds the refused permissions set by the host and lists their short names in its message, one
 * per line.
 */
package com.zallaria.fake.common.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.zallaria.fake.R

/**
 * Shown in place of a screen whose permissions were refused: it names them, and its button asks
 * for them again, or, once the system no longer asks, opens the app's settings with request
 * code 1 so the host can check again when the user comes back.
 */
class NeedPermissionFragment : Fragment() {

    /**
     * Empty until setPermissions is called; then no names show, and the button opens settings
     * because any over an empty list is false.
     */
    private var permissions: Array<String> = emptyArray()

    fun setPermissions(permissions: Array<String>) {
        this.permissions = permissions
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_need_permission, container, false)
        view.findViewById<TextView>(R.id.needPermissionText)!!.text =
            getString(R.string.need_permission_message, permissions.joinToString("\n") { it.substringAfterLast('.') })
        view.findViewById<View>(R.id.needPermissionButton)!!.setOnClickListener {
            val activity = requireActivity()
            // This is false once the user has chosen not to be asked again, when the system dialog
            // would not appear.
            if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
                // Asked through the activity, so the answer reaches the activity's
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, permissions, 1)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                activity.startActivityForResult(intent, 1)
            }
        }
        return view
    }
}
