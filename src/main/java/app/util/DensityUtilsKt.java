/*
 * Converts a density-independent length to whole pixels using the display density of the
 * application context.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import app.core.AppContext;
import kotlin.jvm.internal.Intrinsics;

public final class DensityUtilsKt {
   public static final int dpToPx(float dp) {
      final Context context;
      context = AppContext.getAppContext();
      Intrinsics.checkNotNullExpressionValue(context, "Fake.getContext()");
      final Resources resources = context.getResources();
      Intrinsics.checkNotNullExpressionValue(resources, "Fake.getContext().resources");
      final float scale = resources.getDisplayMetrics().density;
      // Adding 0.5 before the int cast rounds to the nearest pixel: with density 2.75 and 10 dp,
      // 27.5 + 0.5 = 28.0, which gives 28.
      return (int) (scale * dp + 0.5f);
   }
}
