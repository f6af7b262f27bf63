/*
 * Transformer that starts a fresh thread for each subscription's upstream work and delivers
 * results on the Android main thread.
 */
package com.zallaria.fake.common.network;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class SubThreadToMainScheduler<T> extends BaseScheduler<T> {
    public SubThreadToMainScheduler() {
        super(Schedulers.newThread(), AndroidSchedulers.mainThread());
    }

}
