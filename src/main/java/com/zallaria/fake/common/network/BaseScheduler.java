/*
 * Reusable RxJava transformer that moves any stream type onto a pair of threads, applied with
 * compose(). Each apply overload receives one reactive type and returns the same chain with
 * subscribeOn and then observeOn added, so every type gets identical threading. Subclasses only
 * choose the two schedulers through the protected constructor, and the base class holds them
 * unchanged for every stream it transforms.
 */
package com.zallaria.fake.common.network;

import io.reactivex.SingleTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.CompletableTransformer;
import io.reactivex.FlowableTransformer;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.CompletableSource;
import io.reactivex.SingleSource;
import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.MaybeTransformer;
import io.reactivex.Flowable;

import org.reactivestreams.Publisher;

/**
 * Subscribes upstream on one scheduler and observes it on another, for every reactive type.
 */
public abstract class BaseScheduler<T> implements ObservableTransformer<T, T>, FlowableTransformer<T, T>, SingleTransformer<T, T>, CompletableTransformer, MaybeTransformer<T, T> {
    private final Scheduler subscribeOnScheduler;
    private final Scheduler observeOnScheduler;

    /**
     * The first scheduler runs the subscription and upstream work, and the second receives the
     * results.
     */
    protected BaseScheduler(Scheduler subscribeOnScheduler, Scheduler observeOnScheduler) {
        this.subscribeOnScheduler = subscribeOnScheduler;
        this.observeOnScheduler = observeOnScheduler;
    }

    public CompletableSource apply(Completable upstream) {
        // subscribeOn moves the upstream work wherever it sits in the chain, while observeOn moves
        // only later operators and the subscriber, so a network Completable runs on the first
        // scheduler and its completion is handled on the second.
        return upstream.subscribeOn(this.subscribeOnScheduler).observeOn(this.observeOnScheduler);
    }

    public Publisher<T> apply(Flowable<T> upstream) {
        return upstream.subscribeOn(this.subscribeOnScheduler).observeOn(this.observeOnScheduler);
    }

    public SingleSource<T> apply(Single<T> upstream) {
        return upstream.subscribeOn(this.subscribeOnScheduler).observeOn(this.observeOnScheduler);
    }

    /**
     * Observable overload, for example an Observable running a request through IoToMainScheduler
     * emits its item on the main thread.
     */
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.subscribeOn(this.subscribeOnScheduler).observeOn(this.observeOnScheduler);
    }

    public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.subscribeOn(this.subscribeOnScheduler).observeOn(this.observeOnScheduler);
    }

}
