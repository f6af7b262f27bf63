package com.zallaria.fake.common.callback;

/**
 * Triggers a request for more data.
 *
 */
public interface LoadDataListener {

    /**
     * Implementers start fetching the next batch here; no arguments are passed.
     */
    void onLoadMore();

}
