/*
 * Finds positions of moment entries in a list, either the first with a given publish id or every
 * one with a given publisher customer id. Each search scans on a newly started background thread
 * and posts each match to the main handler, so the callback always runs on the main thread. The
 * list is read from that background thread after the method has already returned.
 */
package com.zallaria.fake.activity;

import com.zallaria.fake.data.response.MomentResult;

import java.util.List;

import app.core.AppContext;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;

public final class MomentActions {
   // Searches on a background thread; the found position is delivered on the main thread.
   public static final void postIndexOfPublishId(
      final List<MomentResult.MomentList> models, final String modelId, final Function1<? super Integer, Unit> action) {
      // The arguments start the thread at once as a non-daemon thread with no class loader or
      // name, and -1 keeps the default priority.
      ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
         @Override
         public Unit invoke() {
            this.execute();
            return Unit.INSTANCE;
         }

         public final void execute() {
            // IntRef lets the posted Runnable read the result, and -1 marks "not found", in which
            // case nothing is posted and the action is never called.
            final IntRef index = new IntRef();
            index.element = -1;
            int i;
            if (models != null && !models.isEmpty()) {
               int size = models.size();

               for(i = 0; i < size; ++i) {
                  MomentResult.MomentList model = models.get(i);
                  // areEqual is null-safe, so a null modelId matches the first entry whose publish
                  // id is null.
                  if (Intrinsics.areEqual(model.getPublishId(), modelId)) {
                     index.element = i;
                     break;
                  }
               }
            }

            if (index.element != -1) {
               AppContext.getMainHandler().post(new Runnable() {
                  @Override
                  public final void run() {
                     action.invoke(index.element);
                  }
               });
            }

         }
      });
   }

   // Reports every position whose customer id matches, each one posted to the main thread.
   public static final void postIndexesByCustomerId(final List<MomentResult.MomentList> models, final String modelId, final Function1<? super Integer, Unit> action) {
      ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
         @Override
         public Unit invoke() {
            this.execute();
            return Unit.INSTANCE;
         }

         public final void execute() {
            if (models != null && !models.isEmpty()) {
               int size = models.size();

               // The loop has no break, so matches at positions 0 and 3 give two separate posts
               // that run in order, first 0 and then 3.
               for(int i = 0; i < size; ++i) {
                  MomentResult.MomentList model = models.get(i);
                  if (Intrinsics.areEqual(model.getPublishCustomerId(), modelId)) {
                     // The loop counter is copied into a final local so that each Runnable
                     // captures its own position.
                     final int index = i;
                     AppContext.getMainHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                           action.invoke(index);
                        }
                     });
                  }
               }
            }

         }
      });
   }
}
