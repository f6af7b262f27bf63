package app.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class DrawableKt {
   /**
    * Renders the drawable at its intrinsic size into a new bitmap.
    */
   public static final Bitmap toBitmap(Drawable drawable) {
      final Drawable $this$toBitmap = drawable;
		Intrinsics.checkNotNullParameter($this$toBitmap, "$this$toBitmap");
      // A drawable with no intrinsic size reports -1, and createBitmap throws for non-positive
      // sizes.
      final int width = $this$toBitmap.getIntrinsicWidth();
      int height = $this$toBitmap.getIntrinsicHeight();
      Config config = null;
      // Opaque drawables need no alpha channel.
      if ($this$toBitmap.getOpacity() != -1) {
         config = Config.ARGB_8888;
      } else {
         config = Config.RGB_565;
      }

      Bitmap bitmap = Bitmap.createBitmap(width, height, config);
      Canvas canvas = new Canvas(bitmap);
      // Overwrites the drawable's own bounds so it fills the whole bitmap.
      $this$toBitmap.setBounds(0, 0, width, height);
      $this$toBitmap.draw(canvas);
      Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
      return bitmap;
   }
}
