/*
 * Guesses whether the soft keyboard is open from this layout's own aspect ratio each time its
 * bounds change. When the keyboard seems open, it hides the logo and shrinks the top area's weight
 * to 1. When the layout is tall again after the keyboard was shown, it restores the logo and a
 * weight of 3. Each change is posted, so it runs after the current layout pass.
 */
package com.zallaria.fake.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zallaria.fake.R

/**
 * Login Layout
 */
class LoginLayout : LinearLayout {

    /**
     * Only the constructor used for XML inflation is provided.
     */
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)

    /**
     * Becomes true once the short, keyboard-open shape is handled, so the restore branch only runs
     * after that.
     */
    var keyboardShowed = false

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Checks only when the bounds changed, so layout passes at the same size do nothing.
        if (changed) {
            // For example, 1080 by 1920 gives about 1.78, which is not below 1.33, so the keyboard
            // counts as hidden; 1080 by 1100 gives about 1.02, so it counts as shown.
            val currentHeight = b - t
            val currentWidth = r - l
            // 比较标准是当前布局高度是否大于当前宽度的4/3, 是的, 说明键盘隐藏了
            if (!(currentHeight.toFloat() / currentWidth < 4f / 3)) {
                // 之前是否显示了键盘, 没有的话就不处理了
                if (keyboardShowed) {
                    // The view changes are posted instead of made inside onLayout, so they request
                    // a new layout after this pass ends.
                    post {
                        findViewById<ImageView>(com.zallaria.fake.R.id.loginLogoImage).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(com.zallaria.fake.R.id.loginLayoutTop).run {
                            (layoutParams as LinearLayout.LayoutParams).weight = 3F
                        }
                        // Changing weight on the existing params does not re-measure by itself, so
                        // a new layout is requested.
                        findViewById<RelativeLayout>(com.zallaria.fake.R.id.loginLayoutTop).requestLayout()
                    }
                }
            } else {
                post {
                    findViewById<ImageView>(com.zallaria.fake.R.id.loginLogoImage).visibility =
                        View.INVISIBLE
                    findViewById<RelativeLayout>(com.zallaria.fake.R.id.loginLayoutTop).run {
                        (layoutParams as LinearLayout.LayoutParams).weight = 1F
                    }
                    keyboardShowed = true
                    findViewById<RelativeLayout>(com.zallaria.fake.R.id.loginLayoutTop).requestLayout()
                }
            }
        }
    }

}
