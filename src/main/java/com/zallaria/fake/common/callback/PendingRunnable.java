/*
 * Callback interface whose one method is given an int position.
 */
package com.zallaria.fake.common.callback;

public interface PendingRunnable {

    void run(int position);

}
