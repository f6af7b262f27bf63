/*
 * Ties each screen's lifecycle to shared services: onCreate adds it to ActivityCollector through a
 * weak reference and registers it with EventBus, and onDestroy undoes both. Overriding
 * setContentView lets each subclass build its views in setupViews once the layout is inflated.
 * Permission requests report to one stored PermissionListener, and onOverdue clears stored config
 * and finishes every collected screen.
 */
package com.zallaria.fake.common.ui

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.core.AppContext
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.zallaria.fake.R
import com.zallaria.fake.activity.ActivityCollector
import com.zallaria.fake.common.callback.PermissionListener
import com.zallaria.fake.event.MessageEvent
import com.zallaria.fake.ui.login.AbsLoginActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * Base of every screen: setupViews runs once the content view is set, the screen is kept in
 * ActivityCollector and registered with EventBus while it exists, and the loading, no-content
 * and load-error views lie over its content. _$_findCachedViewById and _$_clearFindViewByIdCache,
 * which the Java screens override, are generated into this class by kotlin-android-extensions.
 */
open class BaseActivity : AppCompatActivity() {

    /** True while the screen is in the foreground, between onResume and onPause. */
    var isActive = false
        private set

    /**
     * The same reference object goes to addActivity and removeActivity, so removal gets the very
     * object that was added.
     */
    private lateinit var weakRefActivity: WeakReference<Activity>
    private var stateViews: LoadStateViews? = null
    private var permissionListener: PermissionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakRefActivity = WeakReference(this)
        ActivityCollector.INSTANCE.addActivity(weakRefActivity)
        // EventBus throws on register for a class with no @Subscribe method; onMessageEvent below
        // gives every subclass one.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        isActive = true
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register in onCreate, so EventBus stops holding the screen once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
        ActivityCollector.INSTANCE.removeActivity(weakRefActivity)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Added after the layout, so the state views sit above the content; the content frame must
        // exist or !! throws.
        stateViews = LoadStateViews(findViewById<ViewGroup>(android.R.id.content)!!)
        setupViews()
    }

    protected open fun setupViews() {
    }

    /** The layout's R.id.toolbar becomes the action bar, with home as up. */
    fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = onNavigationItemSelected(item)

    /** Home (up) closes the screen; other items go to the default handling. */
    open fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun hideSoftKeyboard() {
        KeyboardUtils.hideSoftInput(this)
    }

    /**
     * Calls listener.onGranted when every permission is already granted; otherwise asks for the
     * missing ones, and the answer goes to onGranted or to onDenied with those refused.
     */
    fun handlePermissions(permissions: Array<String>, listener: PermissionListener) {
        // Only one listener is kept, so a second call before the first answer arrives replaces it,
        // and both answers go to the newer one.
        permissionListener = listener
        val missing = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            listener.onGranted()
        } else {
            // Request code 1 is not checked on return; every result goes to the stored listener.
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Pairs each permission with its result by index and keeps the names not granted for
        // onDenied.
        val denied = permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) permissionListener?.onGranted() else permissionListener?.onDenied(denied)
    }

    /** Called by screens once the permissions they need are granted. */
    open fun permissionsGranted() {
    }

    fun startLoading() {
        stateViews?.show(R.id.loading)
    }

    /** Hides the loading, no-content and load-error views. */
    open fun loadFinished() {
        // 0 matches none of the three ids, so LoadStateViews hides them all.
        stateViews?.show(0)
    }

    fun showNoContentView(content: String) {
        stateViews?.show(R.id.noContentView, content)
    }

    fun hideNoContentView() {
        // Hides the no-content view alone and leaves the other two as they are.
        stateViews?.hide(R.id.noContentView)
    }

    fun showLoadErrorView(tip: String) {
        stateViews?.show(R.id.loadErrorView, tip)
    }

    /**
     * The server answered 403: the stored login has expired. It is cleared, every screen closes
     * and the sign-in screen opens.
     */
    fun onOverdue() {
        ToastUtils.showShort("用户信息过期，请重新登录")
        // Config is cleared before the screens finish and sign-in starts, so the old login is gone
        // when sign-in opens.
        AppContext.clearConfig()
        ActivityCollector.INSTANCE.finishAll()
        AbsLoginActivity.start(this, false, null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(messageEvent: MessageEvent) {
    }
}
