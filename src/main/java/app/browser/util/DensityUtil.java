/*
 * Scales dp by the display density: 8 dp at density 2 gives 16 px.
 */
package app.browser.util;

import android.content.Context;

public class DensityUtil {

    public static float dp2px(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
