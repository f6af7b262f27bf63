/*
 * Renders a drawable into a new bitmap at its intrinsic size. It picks a format without an alpha
 * channel when the drawable reports itself opaque.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class DrawableKt {
   public static final Bitmap toBitmap(Drawable drawable) {
		Intrinsics.checkNotNullParameter(drawable, "drawable");
      final int width = drawable.getIntrinsicWidth();
      int height = drawable.getIntrinsicHeight();
      Config config = null;
      // Opaque drawables need no alpha channel.
      if (drawable.getOpacity() != PixelFormat.OPAQUE) {
         config = Config.ARGB_8888;
      } else {
         config = Config.RGB_565;
      }

      // The size comes straight from the intrinsic dimensions. Bitmap.createBitmap rejects zero or
      // negative sizes, and drawables with no intrinsic size report -1.
      Bitmap bitmap = Bitmap.createBitmap(width, height, config);
      Canvas canvas = new Canvas(bitmap);
      // The bounds must match the bitmap so that draw fills exactly the canvas area.
      drawable.setBounds(0, 0, width, height);
      drawable.draw(canvas);
      Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
      return bitmap;
   }
}
