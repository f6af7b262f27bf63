package app.util;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.widget.Toast;

import app.core.AppContext;
import kotlin.jvm.internal.Intrinsics;

public final class ToastUtilsKt {
   private static Toast toast;

   // Falls back to the short duration when bit 2 of mask is set.
   public static void showToast(String content, int duration, int mask, Object marker) {
      if ((mask & 2) != 0) {
         duration = 0;
      }

      showToast(content, duration);
   }

   // Reuses a single toast and only shows it from the main thread.
   @SuppressLint({"ShowToast"})
   public static final void showToast(String content, int duration) {
      Intrinsics.checkNotNullParameter(content, "content");
      // Calls from any other thread return without showing anything.
      if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
         Toast current = toast;
         // The first call creates the one shared toast. Later calls only swap its text, so the
         // newest message replaces the one on screen and their duration is ignored.
         if (current == null) {
            toast = Toast.makeText(AppContext.getAppContext(), content, duration);
         } else if (current != null) {
            current.setText(content);
         }

         current = toast;
         if (current != null) {
            current.show();
         }
      }

   }

   @SuppressLint({"ShowToast"})
   public static final void showToast(String content) {
      // Mask 2 forces duration 0, the short length.
      showToast(content, 0, 2, (Object)null);
   }
}
