/*
 * Hosts the GIF selection screen, which only shows its content once external storage write
 * permission is granted. onCreate asks for that permission. A grant lets permissionsGranted put
 * SelectGifFragment into R.id.container, and a denial shows a NeedPermissionFragment listing the
 * denied permissions instead. A result for request code 1 runs the check again, so the container
 * is rebuilt to match the permission state after the user returns.
 */
package com.zallaria.fake.ui.image

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zallaria.fake.R
import com.zallaria.fake.common.callback.PermissionListener
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.common.ui.NeedPermissionFragment

class SelectGifActivity : BaseActivity() {

    companion object {
        /**
         * Started for a result, so the caller's onActivityResult gets requestCode when this screen
         * finishes.
         */
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, SelectGifActivity::class.java),
                requestCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_video)
        refreshPermissionStatus()
    }


    override fun setupViews() {
        setupToolbar()
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Resetting to 0 makes permissionsGranted pick SelectGifFragment.
        pageIndex = 0
    }

    private var pageIndex = 0

    fun setCurrentFragment(fragment: Fragment) {

    }

    var title: String = ""

    fun setSubtitle(subtitle: String) {

    }

    private fun refreshPermissionStatus() {
        handlePermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            object : PermissionListener {
                override fun onGranted() = permissionsGranted()
                override fun onDenied(deniedPermissions: List<String>) {
                    replaceFragment(NeedPermissionFragment().apply {
                        setPermissions(deniedPermissions.toTypedArray())
                    })
                }
            })
    }

    override fun permissionsGranted() {
        // Only pageIndex 0 maps to a fragment; any other value yields null and leaves the
        // container as it is.
        val fragment: Fragment? = when (pageIndex) {
            0 -> SelectGifFragment()
            else -> null
        }
        fragment?.run {
            replaceFragment(this)
        }
    }

    fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        // Allowing state loss keeps the commit from throwing when it runs after the state has been
        // saved, for example from a permission callback, though the change may then not survive a
        // restore.
        transaction.commitAllowingStateLoss()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            refreshPermissionStatus()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


}
