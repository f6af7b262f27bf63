/*
 * Provides thin wrappers over Android's Log that drop messages below a threshold, which is chosen
 * once from the app's debug flag.
 */
package app.util;

import android.util.Log;

import app.core.AppContext;
import kotlin.jvm.internal.Intrinsics;

public final class LogKt {
   // 1 logs everything; 4 keeps only warnings and errors.
   private static final int logLevel = AppContext.debug ? 1 : 4;

   public static final void logDebug(Object receiver, String msg) {
      Intrinsics.checkNotNullParameter(receiver, "receiver");
      // Debug output passes only at level 1, that is in debug builds. The tag is the receiver's
      // simple class name.
      if (logLevel <= 2) {
         // String.valueOf turns a null message into the text "null" instead of passing null to
         // Log.
         Log.d(receiver.getClass().getSimpleName(), String.valueOf(msg));
      }

   }

   public static final void logDebugTag(String tag, String msg) {
	   Intrinsics.checkNotNullParameter(tag, "tag");
	   if (logLevel <= 2) {
		   Log.d(tag, String.valueOf(msg));
	   }
   }

   public static final void logWarn(String tag, String msg, Throwable tr) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      // Warnings pass at both levels, since 1 and 4 are each at most 4. A null throwable selects
      // the overload without a stack trace.
      if (logLevel <= 4) {
         if (tr == null) {
            Log.w(tag, String.valueOf(msg));
         } else {
            Log.w(tag, String.valueOf(msg), tr);
         }
      }

   }

   public static final void logError(String tag, String msg, Throwable tr) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(tr, "tr");
      // The threshold of 5 exceeds both possible levels, so errors are always logged.
      if (logLevel <= 5) {
         Log.e(tag, String.valueOf(msg), tr);
      }

   }
}
