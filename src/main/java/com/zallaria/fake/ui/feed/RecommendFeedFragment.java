/*
 * Shows a list of recommended moments fetched from the server and keeps the items in step with
 * like, follow and profile-change events. setupRecyclerView installs the adapter, a spacing
 * decoration and a click handler that opens the detail screen with the tapped item as JSON.
 * loadFeeds, refreshFeeds and onLoadMore all funnel into requestFeeds, whose response either
 * appends to or replaces the adapter data depending on firstLoad and the refresh flag. Request
 * subscriptions collect in one CompositeDisposable that onDestroy disposes.
 */
package com.zallaria.fake.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zallaria.fake.R;
import com.zallaria.fake.activity.ActivityIntents;
import com.zallaria.fake.activity.MomentActions;
import com.zallaria.fake.common.adapter.BaseAdapter;
import com.zallaria.fake.common.adapter.BaseViewHolder;
import com.zallaria.fake.common.callback.PendingRunnable;
import com.zallaria.fake.common.network.BaseResponse;
import com.zallaria.fake.common.network.ExceptionHandler;
import com.zallaria.fake.common.network.IoToMainScheduler;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.common.ui.BaseStaggeredListFragment;
import com.zallaria.fake.data.response.MomentResult;
import com.zallaria.fake.event.FollowUserEvent;
import com.zallaria.fake.event.LikeFeedEvent;
import com.zallaria.fake.event.MessageEvent;
import com.zallaria.fake.event.ModifyUserInfoEvent;
import com.zallaria.fake.widget.GridSpacingItemDecoration;

import app.util.ToastUtilsKt;
import com.orhanobut.logger.Logger;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class RecommendFeedFragment extends BaseStaggeredListFragment {
    /**
     * Holds the property reference for the lazily built item decoration; it is filled once in the
     * static block below.
     */
    static final KProperty[] $$delegatedProperties;
    /**
     * Collects each feed-request subscription so onDestroy can cancel any still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays true until the first successful non-empty response. While true, loadFeeds shows the
     * loading state, and that response is appended with loadData even when it came from a refresh.
     */
    private boolean firstLoad = true;
    /**
     * View lookup cache keyed by resource id; it is created on first lookup and emptied in
     * onDestroyView.
     */
    private HashMap _$_findViewCache;

    static {
        PropertyReference1Impl staggeredItemDecorationReference = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(RecommendFeedFragment.class), "staggeredItemDecoration", "<v#0>");
        Reflection.property1(staggeredItemDecorationReference);
        $$delegatedProperties = new KProperty[]{staggeredItemDecorationReference};
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // A null stored earlier counts as a miss, so a view that was absent at put time is looked
        // up again on the next call.
        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            // With no fragment view yet, or after it is gone, the method returns null without
            // caching anything.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void setupRecyclerView$app_debug() {
        super.setupRecyclerView$app_debug();
        // The adapter is set before getAdapter is used below to attach it and register the click
        // callback.
        this.setAdapter$app_debug(new MomentCardAdapter());
        // Although wrapped in a Lazy, the decoration is read straight away below, so it is built
        // during this call; requireContext throws if the fragment is not attached.
        Lazy staggeredItemDecoration$delegate = LazyKt.lazy(new Function0<GridSpacingItemDecoration>() {
            @Override
            public GridSpacingItemDecoration invoke() {
                Context context = RecommendFeedFragment.this.requireContext();
                return new GridSpacingItemDecoration(context, R.dimen.midMargin, 2);
            }
        });
        KProperty staggeredItemDecorationProperty = $$delegatedProperties[0];
        this.getRecyclerView().addItemDecoration((RecyclerView.ItemDecoration) staggeredItemDecoration$delegate.getValue());
        this.getRecyclerView().setAdapter(this.getAdapter$app_debug());
        this.getAdapter$app_debug().setOnItemClickCallback(new Function2() {
            @Override
            public Object invoke(Object view, Object position) {
                this.onItemClick((View) view, ((Number) position).intValue());
                return Unit.INSTANCE;
            }

            public final void onItemClick(View v, int i) {
                // The clicked position indexes the adapter's data list directly. The item is
                // serialized with Gson and sent under the "feed_detail" key to
                // LazyFeedDetailActivity.
                MomentResult.MomentList item = (MomentResult.MomentList) RecommendFeedFragment.this.getAdapter$app_debug().getDataList().get(i);
                String jsonString = new Gson().toJson(item);
                Context context$iv = RecommendFeedFragment.this.requireContext();
                Class clazz$iv = LazyFeedDetailActivity.class;
                Pair[] params$iv = new Pair[1];
                params$iv[0] = TuplesKt.to("feed_detail", jsonString);
                Intent intent$iv = ActivityIntents.createIntent(context$iv, clazz$iv, params$iv);
                context$iv.startActivity(intent$iv);
            }
        });
    }

    @Override
    public void loadFeeds$app_debug(boolean refresh) {
        // The loading state appears only for the first request; later loads rely on the
        // swipe-refresh or load-more indicators.
        if (this.firstLoad) {
            this.startLoading();
        }
        // The refresh flag is passed on as clearOld.
        this.requestFeeds(refresh);
    }

    @Override
    public void refreshFeeds$app_debug() {
        // true means the existing items are replaced once a non-empty result arrives, unless this
        // is still the first load.
        this.loadFeeds$app_debug(true);
    }

    @Override
    public int dataSetSize$app_debug() {
        return this.getAdapter$app_debug().getDataList().size();
    }

    @Override
    public void onLoadMore() {
        BaseAdapter<MomentResult.MomentList, BaseViewHolder> adapter = this.getAdapter$app_debug();
        Context context = this.requireContext();
        // The load-more footer is shown, then a request goes out with clearOld false so its
        // results are appended.
        adapter.displayLoadingMore(context);
        this.loadFeeds$app_debug(false);
    }

    private final void requestFeeds(final boolean clearOld) {
        // Each call makes the same getRecommendMoments request with no page or cursor argument,
        // whether it is a refresh or a load-more.
        Disposable disposable = HttpClient.Companion.getINSTANCE()
                .getMRetrofit()
                .create(ApiService.class)
                .getRecommendMoments()
                .compose(new IoToMainScheduler<>())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object response) {
                        // The untyped Consumer forwards to the typed overload below.
                        this.accept((BaseResponse) response);
                    }

                    public final void accept(BaseResponse result) {
                        Logger.d("获取推荐内容列表成功-> " + (new Gson()).toJson(result));
                        // Loading indicators are closed before the result code is checked, so they
                        // end on every outcome.
                        RecommendFeedFragment.this.loadFinished();
                        List dataList = (List) result.getResult();
                        Integer code = result.getCode();
                        // Code 1 is success. First load: loadData, then firstLoad becomes false.
                        // Later refresh: refreshData replaces the list. Load-more with clearOld
                        // false: loadData appends.
                        if (code != null && code == 1) {
                            if (dataList != null && !dataList.isEmpty()) {
                                if (RecommendFeedFragment.this.firstLoad || !clearOld) {
                                    RecommendFeedFragment.this.firstLoad = false;
                                    RecommendFeedFragment.this.getAdapter$app_debug().loadData(dataList);
                                } else {
                                    RecommendFeedFragment.this.getAdapter$app_debug().refreshData(dataList);
                                }
                            } else {
                                // A null or empty list on success shows the no-content view;
                                // existing items and firstLoad stay as they were.
                                RecommendFeedFragment.this.showNoContentView("这里空空如也");
                            }
                        } else {
                            Integer errorCode = result.getCode();
                            // A 403 goes to onOverdue. Any other failure code toasts the server
                            // message, or a fixed fallback text when the message is null.
                            if (errorCode != null && errorCode == 403) {
                                RecommendFeedFragment.this.onOverdue();
                            } else {
                                Logger.d("获取推荐内容列表失败-> " + result.getMessage());
                                String message = result.getMessage();
                                if (message == null) {
                                    message = "未知错误";
                                }

                                ToastUtilsKt.showToast(message, 0, 2, null);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        Logger.d("获取推荐内容列表出错-> " + throwable);
                        RecommendFeedFragment.this.loadFinished();
                        // Network or parse errors are turned into display text by ExceptionHandler
                        // and toasted after the loading state ends.
                        com.blankj.utilcode.util.ToastUtils.showShort(ExceptionHandler.Companion.handleException(throwable));
                    }
                });
        this.disposables.add(disposable);
    }

    @Override
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(final MessageEvent messageEvent) {
        // Like events are handled only when they come from the FROM_WORLD source; likes from other
        // sources fall through and do nothing here.
        if (messageEvent instanceof LikeFeedEvent) {
            LikeFeedEvent likeMomentEvent = (LikeFeedEvent) messageEvent;
            if (likeMomentEvent.getFrom() == LikeFeedEvent.Companion.getFROM_WORLD()) {
                String feedId = likeMomentEvent.getFeedId();
                MomentActions.postIndexOfPublishId(
                        this.getAdapter$app_debug().getDataList(),
                        feedId,
                        new Function1() {
                            @Override
                            public Object invoke(Object i) {
                                this.updateLikeAt(((Number) i).intValue());
                                return Unit.INSTANCE;
                            }

                            public final void updateLikeAt(int i) {
                                // Each index handed to the callback becomes the key of a
                                // PendingRunnable in the base class map, so the update is stored
                                // rather than applied immediately.
                                RecommendFeedFragment.this.getPendingRunnable().put(i, new PendingRunnable() {
                                    @Override
                                    public void run(final int position) {
                                        MomentResult.MomentList item = (MomentResult.MomentList) RecommendFeedFragment.this.getAdapter$app_debug().getDataList().get(position);

                                        // LIKE_FEED stores up state 1, and any other type stores
                                        // 2. The like count is copied from the event, and only
                                        // that row is rebound.
                                        int upstate = ((LikeFeedEvent) messageEvent).getType() == LikeFeedEvent.Companion.getLIKE_FEED() ? 1 : 2;
                                        item.setUp(upstate);

                                        item.setUpNum(((LikeFeedEvent) messageEvent).getLikesCount());

                                        RecommendFeedFragment.this.getAdapter$app_debug().notifyItemChanged(position);
                                    }
                                });
                            }
                        });
            }
        } else if (messageEvent instanceof ModifyUserInfoEvent) {
            ModifyUserInfoEvent modifyUserInfoEvent = (ModifyUserInfoEvent) messageEvent;
            // Only nickname or avatar changes cause a full refresh, with the swipe indicator shown
            // while it runs.
            if (modifyUserInfoEvent.getModifyNickname() || modifyUserInfoEvent.getModifyAvatar()) {
                this.getSwipeRefresh().setRefreshing(true);
                this.refreshFeeds$app_debug();
            }
        } else {
            String userId;
            if (messageEvent instanceof FollowUserEvent) {
                userId = ((FollowUserEvent) messageEvent).getUserId();
                MomentActions.postIndexesByCustomerId(
                        this.getAdapter$app_debug().getDataList(),
                        userId, new Function1() {
                            @Override
                            public Object invoke(Object i) {
                                this.updateFollowAt(((Number) i).intValue());
                                return Unit.INSTANCE;
                            }

                            public final void updateFollowAt(int i) {
                                RecommendFeedFragment.this.getPendingRunnable().put(i, new PendingRunnable() {
                                    @Override
                                    public void run(int position) {
                                        // The fan state is the event type plus one, e.g. type 0
                                        // stores 1. Unlike the like update, no notifyItemChanged
                                        // follows, so the row is not rebound here.
                                        int fansState = ((FollowUserEvent) messageEvent).getType() + 1;
                                        ((MomentResult.MomentList) RecommendFeedFragment.this.getAdapter$app_debug().getDataList().get(position)).setFans(fansState);
                                    }
                                });
                            }
                        });
            } else {
                // Events of any other type are left to the base class.
                super.onMessageEvent(messageEvent);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels any request still in flight, so its callbacks never touch a destroyed
        // fragment.
        if (!this.disposables.isDisposed()) {
            this.disposables.dispose();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache releases references to the destroyed view hierarchy; lookups then
        // rebuild it from the next view.
        this._$_clearFindViewByIdCache();
    }

}
