/*
 * Shows the moments for one hot topic. setupViews reads a HotTopic from the "topic_moment" extra,
 * titles the toolbar with its hot word and then places a new TopicMomentFragment in the container
 * view.
 */
package com.zallaria.fake.ui.topic;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zallaria.fake.R;
import com.zallaria.fake.common.ui.BaseActivity;
import com.zallaria.fake.data.response.HotTopic;

import java.util.HashMap;

public final class TopicMomentsActivity extends BaseActivity {
    private HotTopic mTopic;
    private HashMap _$_findViewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_topic_moments);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        Parcelable parcelableExtra = this.getIntent().getParcelableExtra("topic_moment");
        // There is no null check here. The title call below dereferences mTopic, so the extra must
        // be present.
        this.mTopic = (HotTopic) parcelableExtra;
        this.setupToolbar();
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(this.mTopic.getHotWord());
        }

        this.showFragment();
    }

    private final void showFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment the container already holds before adding the new one.
        transaction.replace(R.id.container, new TopicMomentFragment());
        // This commits even if the activity's state has already been saved. If it is later
        // restored, the transaction can be lost.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // Views are fetched once and then served from the map. Ids that are not found are looked
        // up again on each call.
        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }
}
