/*
 * Transformer that does upstream work on the io thread pool and delivers results on the Android
 * main thread.
 */
package com.zallaria.fake.common.network;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class IoToMainScheduler<T> extends BaseScheduler<T> {

    public IoToMainScheduler() {
        super(Schedulers.io(), AndroidSchedulers.mainThread());
    }
}
