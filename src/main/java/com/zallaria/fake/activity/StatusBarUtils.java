/*
 * Adjusts toolbar and status bar colors for an AppCompat activity through one shared instance.
 * tintToolbar picks a light or dark tint from resources and applies it to the up arrow, the
 * overflow icon and the title. setLightStatusBar and clearLightStatusBar switch the status bar
 * icons between dark and light. They use the light-status-bar view flag on API 23 and above, or a
 * reflective call through setMiuiDarkMode when RomUtils reports MIUI below V9. Failures in tinting
 * and in the reflective call are logged as warnings and otherwise ignored.
 */
package com.zallaria.fake.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zallaria.fake.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.util.LogKt;

/**
 * 状态栏相关的工具类。
 */
public final class StatusBarUtils {

    public static final StatusBarUtils instance = new StatusBarUtils();

    private static String TAG = "ViewUtils";

    private StatusBarUtils() {
    }

    /**
     * 统一处理{@link Toolbar}中文字和返回键按钮的颜色。
     *
     * @param activity 输入的{@link AppCompatActivity}。
     * @param toolbar  输入的已初始化{@link Toolbar}。
     * @param isDark   决定使用两种颜色中的哪一种。
     */
    public void tintToolbar(
            final AppCompatActivity activity,
            final Toolbar toolbar,
            final boolean isDark
    ) {
        // Each branch below either assigns the color or returns, so 0 is never applied; a missing
        // color resource stops the method before any view is touched.
        int color = 0;
        if (isDark) {
            try {
                color = ContextCompat.getColor(activity, R.color.toolbar_tint_dark);
            } catch (final Exception ex) {
                LogKt.logWarn(TAG, ex.getMessage(), ex);
                return;
            }
        } else {
            try {
                color = ContextCompat.getColor(activity, R.color.toolbar_tint_light);
            } catch (final Exception ex) {
                LogKt.logWarn(TAG, ex.getMessage(), ex);
                return;
            }
        }
        // The steps run in order inside one try, so an exception partway through leaves the
        // earlier steps applied and skips the rest.
        try {
            final Drawable up = ContextCompat.getDrawable(activity, R.drawable.abc_ic_ab_back_material);
            if (up != null) {
                // SRC_ATOP paints the color only where the arrow is opaque, so the arrow keeps its
                // shape.
                up.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(up);
            }
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                // Wrapping and mutating give the toolbar its own drawable state, so the tint does
                // not spread to other users of the same icon resource.
                overflowIcon = DrawableCompat.wrap(overflowIcon);
                DrawableCompat.setTint(overflowIcon.mutate(), color);
                toolbar.setOverflowIcon(overflowIcon);
            }
            toolbar.setTitleTextColor(color);
        } catch (final Exception ex) {
            LogKt.logWarn(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * 把状态栏内图标与文字的颜色调成较深的颜色。
     *
     * @param window 当前{@link Window }
     * @param view   当前{@link View}
     */
    public void setLightStatusBar(final Window window, final View view) {
        // MIUI below V9 always takes the reflection path, even on API 23+. Elsewhere, below API 23, nothing
        // changes.
        if (RomUtils.INSTANCE.isMiuiBelowV9()) {
            setMiuiDarkMode(window, true);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int vis = view.getSystemUiVisibility();
                // OR sets only the light-status-bar bit and keeps the other visibility flags;
                // clearLightStatusBar removes it by masking with the complement.
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                view.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * 把状态栏内图标与文字的颜色调成较浅的颜色。
     *
     * @param window 当前{@link Window }
     * @param view   当前{@link View}
     */
    public void clearLightStatusBar(final Window window, final View view) {
        if (RomUtils.INSTANCE.isMiuiBelowV9()) {
            setMiuiDarkMode(window, false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int vis = view.getSystemUiVisibility();
                vis &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                view.setSystemUiVisibility(vis);
            }
        }
    }

    public void setMiuiDarkMode(Window window, boolean darkmode) {
        if (window != null) {
            final Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                final Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                final Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags takes a value and a mask: passing the flag as both sets the bit,
                // and passing 0 with the flag as the mask clears it. On a window without these
                // members the lookup throws, and the change is skipped.
                final Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagMethod.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagMethod.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (final Exception ex) {
                LogKt.logWarn(TAG, ex.getMessage(), ex);
            }
        }
    }

}
