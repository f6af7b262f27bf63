/*
 * Callbacks for a request's three phases: start, finish and failure.
 */
package com.zallaria.fake.common.callback;

public interface RequestLifecycle {

    void startLoading();

    void loadFinished();

    void loadFailed(String message);

}
