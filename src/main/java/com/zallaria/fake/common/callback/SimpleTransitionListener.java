/*
 * Gives subclasses a TransitionListener on which they override only the events they need, with no
 * obligation to implement the rest. It is annotated for KITKAT, the API level where
 * android.transition was added.
 */
package com.zallaria.fake.common.callback;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * Helper of {@link Transition.TransitionListener},
 * all the callbacks are empty.
 *
 * @see Transition
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SimpleTransitionListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {

    }

    /**
     * The base body does nothing, so overrides need no super call.
     */
    @Override
    public void onTransitionEnd(Transition transition) {

    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }
}
