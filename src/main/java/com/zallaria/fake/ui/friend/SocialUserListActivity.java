/*
 * Shows a tabbed list of a user's social connections, set up entirely from the launch intent's
 * extras. setupViews first reads the friend_behavior extra to choose between scan mode (the
 * default) and connect mode. It then reads the user id and nickname, sets the toolbar title and
 * builds the pager. Both modes get friends and followings tabs, scan mode also gets a fans tab,
 * each tab is a FriendListFragment with a numeric argument, and the tab strip mirrors the pager. A
 * page-change listener keeps currentPosition in step with the selected tab, and the toolbar's home
 * button closes the screen.
 */
package com.zallaria.fake.ui.friend;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zallaria.fake.MainActivity;
import com.zallaria.fake.R;
import com.zallaria.fake.common.ui.BaseActivity;

import java.util.HashMap;

import app.core.prefs.AndroidInfo;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SocialUserListActivity extends BaseActivity {
    private HashMap _$_findViewCache;
    private MainActivity.PagerAdapter pagerAdapter;

    /**
     * Defaults to scan mode and must be settled before setupPager runs, since it decides both the
     * title and whether the fans tab is added.
     */
    private boolean isScanFriend = true;
    /**
     * Both stay empty unless the user_id extra is non-empty, so a scan-mode title can end up with
     * no nickname in front of its suffix.
     */
    private String nickName = "";
    private String userId = "";
    private int currentPosition;

    static {
        new Companion(null);
    }

    /**
     * Called from the pager's listener to record the index of the page the user last selected.
     */
    public static final void setCurrentPosition(SocialUserListActivity activity, int position) {
        activity.currentPosition = position;
    }

    // Not getUserId(): the platform's ContextWrapper has a hidden getUserId() returning int.
    public final String getFriendUserId() {
        return userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_user_list);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Must run before the title and pager are built, because both read isScanFriend.
        parseFriendBehavior();
        // The nickname is read only when the user id is non-empty, and in that case a missing
        // nick_name extra throws a NullPointerException instead of keeping the empty default.
        if (!TextUtils.isEmpty(this.getIntent().getStringExtra("user_id"))) {
            String nickNameExtra = this.getIntent().getStringExtra("nick_name");
            if (nickNameExtra == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.nickName = nickNameExtra;
            String userIdExtra = this.getIntent().getStringExtra("user_id");
            if (userIdExtra == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.userId = userIdExtra;
        }

        this.setupToolbar();
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // Replaces the default up arrow with a close icon, matching onOptionsItemSelected,
            // which finishes on home.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(this.isScanFriend ? this.nickName + "的圈子" : "@好友");
        }

        ViewPager viewPager = (ViewPager) this._$_findCachedViewById(R.id.viewpager);
        Intrinsics.checkNotNullExpressionValue(viewPager, "viewpager");
        this.setupPager(viewPager);
        ((TabLayout) this._$_findCachedViewById(R.id.tabLayout)).setupWithViewPager((ViewPager) this._$_findCachedViewById(R.id.viewpager));
        // An index of 0 is skipped because the pager already starts on the first page; for
        // example, a value of 2 opens the third tab.
        if (this.getIntent().getIntExtra("to_navigate_pager", 0) != 0) {
            viewPager = (ViewPager) this._$_findCachedViewById(R.id.viewpager);
            Intrinsics.checkNotNullExpressionValue(viewPager, "viewpager");
            viewPager.setCurrentItem(this.getIntent().getIntExtra("to_navigate_pager", 0));
        }
    }

    private void parseFriendBehavior() {
        if (!TextUtils.isEmpty(this.getIntent().getStringExtra("friend_behavior"))) {
            String behavior = this.getIntent().getStringExtra("friend_behavior");
            if (behavior == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Only an exact match with one of the two known values changes the mode, so an unknown
            // value, or an absent or empty extra, keeps scan mode.
            switch (behavior.hashCode()) {
                case -2117571936:
                    if (behavior.equals("scan_friend")) {
                        this.isScanFriend = true;
                    }
                    break;

                case 731747219:
                    if (behavior.equals("connect_friend")) {
                        this.isScanFriend = false;
                    }
            }
        }
    }

    private void setupPager(ViewPager viewPager) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        this.pagerAdapter = new MainActivity.PagerAdapter(fragmentManager);
        MainActivity.PagerAdapter adapter = this.pagerAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
            throw null;
        }

        // Tabs are added in display order: friends at index 0, followings at 1, and fans at 2 only
        // in scan mode.
        adapter.addFragment(new FriendListFragment(1), AndroidInfo.instance.getString(R.string.tab_friends));
        adapter = this.pagerAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
            throw null;
        }

        adapter.addFragment(new FriendListFragment(3), AndroidInfo.instance.getString(R.string.tab_followings));
        // The third tab is only offered when browsing someone's circle
        if (this.isScanFriend) {
            adapter = this.pagerAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
                throw null;
            }

            adapter.addFragment(new FriendListFragment(2), AndroidInfo.instance.getString(R.string.tab_fans));
        }

        adapter = this.pagerAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
            throw null;
        }

        viewPager.setAdapter(adapter);
        // Keeping two pages on either side means all pages stay created while swiping, since there
        // are at most three.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SocialUserListActivity.setCurrentPosition(SocialUserListActivity.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Only home has an effect, closing the screen, but every item returns true, so none falls
        // through to superclass handling.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return true;
    }

    public final boolean isConnectFriend() {
        return !this.isScanFriend;
    }

    /**
     * Empties the cache so that later lookups query the view hierarchy again.
     */
    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        View foundView;
        if (view == null) {
            foundView = this.findViewById(id);
            this._$_findViewCache.put(id, foundView);
            view = foundView;
        }

        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
