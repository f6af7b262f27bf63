/*
 * Shows one of two agreement pages in an AgentWeb view, chosen by the "policy_type" intent extra.
 * setupViews reads the extra, sets the toolbar title and calls loadAgreement, which creates
 * mWebView. The key and lifecycle callbacks then forward to that view. mWebView is only assigned
 * in loadAgreement, so those callbacks need setupViews to have run first.
 */
package com.zallaria.fake.ui.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.just.agentweb.AgentWeb;
import com.zallaria.fake.R;
import com.zallaria.fake.common.ui.BaseActivity;

import java.util.HashMap;

public final class UserPrivacyPolicyActivity extends BaseActivity {
    private AgentWeb mWebView;
    private String mPolicyType;
    private HashMap _$_findViewCache;

    static {
        new Companion();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_privacy_policy);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // A missing "policy_type" extra throws NullPointerException, so every launch must supply
        // it.
        String stringExtra = this.getIntent().getStringExtra("policy_type");
        if (stringExtra == null) {
            throw new NullPointerException();
        }

        this.mPolicyType = stringExtra;
        this.setupToolbar();
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            // Any value other than "privacy_policy" gets the service-agreement title, and the same
            // test in loadAgreement picks the service page.
            supportActionBar.setTitle(this.mPolicyType.equals("privacy_policy") ? "用户隐私条款" : "用户服务协议");
        }

        this.loadAgreement();
    }

    private final void loadAgreement() {
        LinearLayout webContainer = (LinearLayout) this._$_findCachedViewById(R.id.webContainer);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The web view is added to webContainer and fills it in both directions. It shows
        // AgentWeb's default loading indicator.
        this.mWebView = AgentWeb.with(this).setAgentWebParent(webContainer, layoutParams).useDefaultIndicator().createAgentWeb().ready().go(this.mPolicyType.equals("privacy_policy") ? "https://docs.example/agreement/PrivacyAgreement.html" : "https://docs.example/agreement/ServiceAgreement.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees each key first. Only keys it does not consume reach the activity's default
        // handling.
        return this.mWebView.handleKeyEvent(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own pause runs.
        this.mWebView.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.mWebView.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is torn down after the activity's own onDestroy.
        this.mWebView.getWebLifeCycle().onDestroy();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        // The cache map is created lazily on the first lookup.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        // A null result is also stored. A later get returns null again, so an id that is not found
        // is looked up again each time.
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

    public static final class Companion {
        private Companion() {
        }
    }
}
