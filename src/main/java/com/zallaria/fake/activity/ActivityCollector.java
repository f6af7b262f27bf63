/*
 * Keeps one process-wide list of weak references to activities so that all of them can be closed
 * at once. Callers register with addActivity and unregister with removeActivity, and finishAll
 * finishes each live activity and then empties the list. Weak references let an activity that was
 * never removed still be garbage collected.
 */
package com.zallaria.fake.activity;

import android.app.Activity;

import app.util.LogKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityCollector {
   public static final ActivityCollector INSTANCE;
   private static final ArrayList<WeakReference<Activity>> activities;

   private ActivityCollector() {
   }

   public final void addActivity(WeakReference<Activity> weakRefActivity) {
      activities.add(weakRefActivity);
   }

   public final void removeActivity(WeakReference<Activity> weakRefActivity) {
      // WeakReference keeps Object's identity equality, so only the exact reference object that
      // was added is removed; the logged boolean shows whether it was found.
      boolean result = activities.remove(weakRefActivity);
      StringBuilder builder = new StringBuilder();
      LogKt.logDebugTag("ActivityCollector", builder.append("remove activity reference ").append(result).toString());
   }

   public final void finishAll() {
      if (!activities.isEmpty()) {
         Iterator<WeakReference<Activity>> iterator = activities.iterator();

         while(iterator.hasNext()) {
            WeakReference<Activity> activityWeakReference = iterator.next();
            // A cleared reference yields null and is skipped, as is an activity that is already
            // finishing.
            Activity activity = activityWeakReference != null ? activityWeakReference.get() : null;
            if (activity != null && !activity.isFinishing()) {
               activity.finish();
            }
         }

         // Clearing after the loop drops every reference, including cleared ones, so later
         // registrations start from an empty list.
         activities.clear();
      }

   }

   static {
      INSTANCE = new ActivityCollector();
      activities = new ArrayList<>();
   }
}
