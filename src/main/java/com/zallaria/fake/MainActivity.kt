/*
 * Builds the main screen in setupViews, which BaseActivity's setContentView calls. A ViewPager of
 * two feed fragments is linked to a TabLayout, and the drawer's RecyclerView menu maps each row
 * position to a screen. Home opens the drawer instead of closing the screen, and onResume reloads
 * the header's nickname and avatar from UserProfile each time the screen returns.
 */
package com.zallaria.fake

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.zallaria.fake.activity.UserProfile
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.ui.feed.FollowingFeedFragment
import com.zallaria.fake.ui.feed.RecommendFeedFragment
import com.zallaria.fake.ui.friend.SocialUserListActivity
import com.zallaria.fake.ui.message.MessageListActivity
import com.zallaria.fake.ui.setting.FeedbackActivity
import com.zallaria.fake.ui.setting.SettingsActivity
import com.zallaria.fake.ui.topic.TopicListActivity
import com.zallaria.fake.ui.user.RecommendUsersActivity
import com.zallaria.fake.ui.user.UserInfoActivity
import com.zallaria.fake.util.navigateTo

/**
 * The main screen: the recommended and the followed feeds in tabs, and a drawer whose menu opens
 * the screens that nothing else starts.
 */
class MainActivity : BaseActivity() {

    /**
     * Set in setupViews during onCreate, so it is ready before any drawer row or menu item can be
     * tapped.
     */
    private lateinit var drawerLayout: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BaseActivity's setContentView calls setupViews right after inflating, so the views are
        // built here.
        setContentView(R.layout.activity_main)
    }

    override fun setupViews() {
        setupToolbar()
        // Replaces the up arrow that setupToolbar enables with a menu icon, since home opens the
        // drawer here.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu)
        drawerLayout = findViewById(R.id.drawerLayout)
        val pagerAdapter = PagerAdapter(supportFragmentManager)
        // Tab order follows the addFragment calls: the recommended feed is page 0 and the followed
        // feed page 1.
        pagerAdapter.addFragment(RecommendFeedFragment(), "推荐")
        pagerAdapter.addFragment(FollowingFeedFragment(), "关注")
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)

        val menuItems = listOf(MainMenuItem("消息中心"), MainMenuItem("热门话题"), MainMenuItem("我的圈子"),
                MainMenuItem("好友推荐"), MainMenuItem("意见反馈"), MainMenuItem("设置"))
        val menuAdapter = ItemAdapter(ArrayList<Any>(), R.layout.item_main_menu, menuItems)
        menuAdapter.setOnItemClickCallback { _, position ->
            drawerLayout.closeDrawers()
            // Positions follow the order of menuItems above, so adding, removing or moving a row
            // means changing both; a position outside 0 to 5 does nothing.
            when (position) {
                0 -> navigateTo<MessageListActivity>()
                1 -> navigateTo<TopicListActivity>("topic_usage" to "for_topic_moment")
                // Opens the user list for the signed-in user, with their own id and nickname.
                2 -> navigateTo<SocialUserListActivity>("user_id" to UserProfile.instance.userId,
                        "nick_name" to UserProfile.instance.nickname, "friend_behavior" to "scan_friend")
                3 -> navigateTo<RecommendUsersActivity>()
                4 -> navigateTo<FeedbackActivity>()
                5 -> navigateTo<SettingsActivity>()
            }
        }
        val menuList = findViewById<RecyclerView>(R.id.mainMenuList)
        menuList.layoutManager = LinearLayoutManager(this)
        menuList.adapter = menuAdapter
        findViewById<android.view.View>(R.id.navHeader).setOnClickListener {
            navigateTo<UserInfoActivity>("user_id" to UserProfile.instance.userId)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, not once, so a nickname or avatar changed elsewhere shows when
        // the user comes back.
        findViewById<TextView>(R.id.nicknameMe).text = UserProfile.instance.nickname
        Glide.with(this).load(UserProfile.instance.avatar).into(findViewById<ImageView>(R.id.avatarMe))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Goes around BaseActivity's handling, where home would finish the screen; other items
        // still reach it through super.
        if (item.itemId == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** One row of the drawer menu. */
    class MainMenuItem(val title: String, val hasCustomIcon: Boolean = false, val customIcon: Int = 0)

    /** Fragments of a ViewPager with their tab titles. */
    class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Both lists grow together in addFragment, so index i of one matches index i of the other.
         */
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size

        override fun getPageTitle(position: Int): CharSequence = titles[position]
    }

    companion object {
        /**
         * Starts this screen from any activity, with no extras.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
    }
}
