/*
 * Robolectric tests for the widget package's decorations and views, run in native graphics mode so
 * that drawing into a Bitmap produces real pixels. Each test hosts its widget in a bare Activity.
 * show gives a RecyclerView its layout manager and adapter, makes it the content view and calls
 * settle, which advances the main looper one second so layout and delayed posts have run before a
 * test measures or draws.
 */
package com.zallaria.fake.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.R;
import com.zallaria.fake.common.adapter.BottomMenuListAdapter;
import com.zallaria.fake.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** widget/: decorations and views as a caller uses them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends AppTestCase {

    @Test
    public void colorDividerDrawsUnderEveryRowAlsoBelowAHeader() {
        // The list holds the header and two rows, so children 1 and 2 are the data rows checked
        // below the header.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BottomMenuListAdapter adapter = new BottomMenuListAdapter();
        adapter.initData(Arrays.asList("a", "b"));
        TextView header = new TextView(host);
        header.setText("header");
        adapter.addHeader(header);
        RecyclerView list = show(host, adapter, new LinearLayoutManager(host));
        list.addItemDecoration(new ColorDividerDecoration(4, Color.RED));
        Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        for (int i = 1; i < 3; i++) {
            View row = list.getChildAt(i);
            // The probed pixels lie on each row's last line and on its last column.
            assertEquals(Color.RED, bitmap.getPixel(row.getLeft() + 10, row.getBottom() - 1));
            assertEquals(Color.RED, bitmap.getPixel(row.getRight() - 1, row.getTop() + 10));
        }
    }

    @Test
    public void gridSpacingGivesOuterFullAndInnerHalfGaps() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BottomMenuListAdapter adapter = new BottomMenuListAdapter();
        adapter.initData(Arrays.asList("a", "b"));
        StaggeredGridLayoutManager grid = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        RecyclerView list = new RecyclerView(host);
        // The decoration is added before show so it applies to the first layout.
        list.addItemDecoration(new GridSpacingItemDecoration(16, 2));
        show(host, adapter, grid, list);
        View left = grid.findViewByPosition(0);
        View right = grid.findViewByPosition(1);
        assertEquals(Arrays.asList(16, 16, 8), Arrays.asList(grid.getTopDecorationHeight(left), grid.getLeftDecorationWidth(left), grid.getRightDecorationWidth(left)));
        assertEquals(Arrays.asList(16, 8, 16), Arrays.asList(grid.getTopDecorationHeight(right), grid.getLeftDecorationWidth(right), grid.getRightDecorationWidth(right)));
    }

    @Test
    public void fitsSystemWindowsExceptTopPadsSidesAndBottomAndPassesOnTheTop() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FitsSystemWindowsExceptTopFrameLayout frame = new FitsSystemWindowsExceptTopFrameLayout(host);
        // Insets of 1, 2, 3, 4 must become padding of 1, 0, 3, 4, with only the top 2 passed on in
        // the returned insets.
        WindowInsets rest = frame.onApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build());
        assertEquals(Arrays.asList(1, 0, 3, 4), Arrays.asList(frame.getPaddingLeft(), frame.getPaddingTop(), frame.getPaddingRight(), frame.getPaddingBottom()));
        assertEquals(Insets.of(0, 2, 0, 0), rest.getSystemWindowInsets());
    }

    @Test
    public void largeTextButtonCentresTextInItsPinnedStyle() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code with only its text, the button must still centre it and use
        // text_color_gray.
        LargeTextButton button = new LargeTextButton(host, "end");
        assertEquals("end", button.getText().toString());
        assertEquals(Gravity.CENTER, button.getGravity());
        assertEquals(ContextCompat.getColor(host, R.color.text_color_gray), button.getCurrentTextColor());
    }

    @Test
    public void loginLayoutHidesTheLogoWhileTheKeyboardIsUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginLayout root = login.findViewById(R.id.loginRootLayout);
        View logo = login.findViewById(R.id.loginLogoImage);
        LinearLayout.LayoutParams top = (LinearLayout.LayoutParams) login.findViewById(R.id.loginLayoutTop).getLayoutParams();
        // A root as tall as it is wide must hide the logo and give the top section weight 1; twice
        // as tall, it must show the logo with weight 3.
        root.getLayoutParams().height = root.getWidth();
        root.requestLayout();
        settle();
        assertEquals(View.INVISIBLE, logo.getVisibility());
        assertEquals(1f, top.weight, 0f);
        root.getLayoutParams().height = root.getWidth() * 2;
        root.requestLayout();
        settle();
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(3f, top.weight, 0f);
    }

    public static RecyclerView show(Activity host, RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layout) {
        return show(host, adapter, layout, new RecyclerView(host));
    }

    /**
     * Taking the list from the caller lets it add decorations before the first layout.
     */
    public static RecyclerView show(Activity host, RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layout, RecyclerView list) {
        list.setLayoutManager(layout);
        list.setAdapter(adapter);
        host.setContentView(list);
        settle();
        return list;
    }

    public static void settle() {
        // A full second of looper time also runs callbacks posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
